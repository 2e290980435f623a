// Stand-in for Minecraft's LocalPlayer: the player this client plays as. Each tick its movement
// comes from its input, after NeoForge's input event; closing a menu closes it on the server too.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    public Input input = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public void aiStep() {
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        setShiftKeyDown(input.shiftKeyDown);
        super.aiStep();
    }

    @Override
    public void closeContainer() {
        if (minecraft.gameMode != null) minecraft.gameMode.server.closeContainer();
        clientSideCloseContainer();
    }

    /** Closes the open menu and its screen on this side only (the screen's closing ends the menu). */
    public void clientSideCloseContainer() {
        containerMenu = null;
        minecraft.setScreen(null);
    }
}
