package com.dratavia;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Stomps the grapes when a player lands in a crushing tub. TubEntity.stomp keeps the spacing and the
 * full-tub rule.
 */
@EventBusSubscriber(modid = "dratavia")
public final class TubStomping {
    /** Players who were off the ground at their last tick, so the next grounded one is a landing. */
    private static final Set<UUID> AIRBORNE = new HashSet<>();

    private TubStomping() {}

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Server side only: the client's copy of a player shares its UUID.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.onGround()) {
            AIRBORNE.add(player.getUUID());
            return;
        }
        // Standing inside the basin (its floor is 3 pixels up) or on its rim, the player's block is the tub.
        if (AIRBORNE.remove(player.getUUID())
                && player.level().getBlockEntity(player.blockPosition()) instanceof TubEntity tub) {
            tub.stomp();
        }
    }
}
