// Stand-in for Minecraft's AbstractClientPlayer: a player in the client's level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** Every player wears the default wide skin; the stand-in downloads none. */
    private static final PlayerSkin SKIN = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.ZERO, 0, profile); }

    public PlayerSkin getSkin() { return SKIN; }

    @Override public boolean isSpectator() { return false; }
    @Override public boolean isCreative() { return false; }
}
