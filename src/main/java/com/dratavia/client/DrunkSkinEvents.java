/*
 * Hides the player model's head and hat while the drunk face applies, then shows them again after
 * the player is drawn. The Pre handler runs at LOWEST priority, so it acts after other listeners.
 * The Post handler restores the head and puts the hat back to what the skin settings call for.
 */
package com.dratavia.client;

import com.dratavia.Dratavia;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public final class DrunkSkinEvents {
    private DrunkSkinEvents() {}

    public static boolean showFace(Player player) {
        // Both the DRUNK effect and an intoxication of at least 45 are needed. An effect with
        // intoxication 44 shows no face.
        return player.hasEffect(Dratavia.DRUNK) && AlcoholClient.state(player).intoxication() >= 45;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        // Spectators keep their head and hat, even when the face would apply.
        if (showFace(event.getEntity()) && !event.getEntity().isSpectator()) {
            event.getRenderer().getModel().head.visible = false;
            event.getRenderer().getModel().hat.visible = false;
        }
    }

    @SubscribeEvent
    public static void afterPlayer(RenderPlayerEvent.Post event) {
        // Restoring also runs for spectators, whose parts were never hidden. Their hat is forced
        // visible here.
        if (showFace(event.getEntity())) {
            event.getRenderer().getModel().head.visible = true;
            // Restore hat visibility from the player's skin customization.
            event.getRenderer().getModel().hat.visible = event.getEntity().isSpectator()
                    || event.getEntity().isModelPartShown(PlayerModelPart.HAT);
        }
    }
}
