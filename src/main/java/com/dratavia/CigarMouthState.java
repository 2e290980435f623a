/*
 * Watches on the server whether each player has a smoke in the mouth and calls AlcoholNetwork
 * accordingly. mouthCigar scans main then offhand slots for a cigar flagged InMouth. The player
 * tick compares that result with a boolean kept in the player's persistent data. The login and
 * start-tracking events call the network directly.
 */
package com.dratavia;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "dratavia")
public final class CigarMouthState {
    /**
     * Key in player persistent data holding the last mouth state sent.
     */
    private static final String SYNCED = "DrataviaCigarMouthSynced";

    private CigarMouthState() {}

    public static boolean hasCigar(Player player) {
        return !mouthCigar(player).isEmpty();
    }

    /**
     * Returns the first flagged stack, main slots before offhand, or EMPTY.
     */
    public static ItemStack mouthCigar(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof CigarItem && CigarItem.inMouth(stack)) return stack;
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof CigarItem && CigarItem.inMouth(stack)) return stack;
        }
        return ItemStack.EMPTY;
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Runs only for server players and only every fifth tick.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 5 != 0) return;
        final boolean has = hasCigar(player);
        CompoundTag data = player.getPersistentData();
        // Sends when nothing was stored yet or the state changed, and also once a second while a
        // smoke stays in, for example at tickCount 20, 40 and 60.
        if (!data.contains(SYNCED) || data.getBoolean(SYNCED) != has || has && player.tickCount % 20 == 0) {
            data.putBoolean(SYNCED, has);
            AlcoholNetwork.cigar(player);
        }
    }

    @SubscribeEvent
    public static void login(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) AlcoholNetwork.cigar(player);
    }

    @SubscribeEvent
    public static void track(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
        // Fires when one server player starts tracking another, passing both to cigarTo.
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer tracked) {
            AlcoholNetwork.cigarTo(viewer, tracked);
        }
    }
}
