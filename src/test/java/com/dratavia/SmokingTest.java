/*
 * Tests cigars and cigarette packs through item use and menu clicks. The client runs in the same
 * JVM, joining before each test and disconnecting after it, so state the client has received can
 * be read directly. use starts a use of the main-hand item and then ticks the level. The cigar
 * test checks the server's item data and effects, then what CigarMouthLayer records for the
 * player; the pack test opens a glass shelf's menu and right-clicks the pack inside it.
 */
package com.dratavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.dratavia.client.CigarMouthLayer;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Smoking as a player does it: a cigar lit, puffed and put in the mouth, seen by the client; a pack refilled. */
class SmokingTest {
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    /**
     * These fields are rebuilt for each test, so each test starts with a new level and player.
     */
    private final ServerLevel level = new ServerLevel(9);
    private final ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "smoker"));
    private final Minecraft client = Minecraft.getInstance();

    /** The player joins with its client in this JVM. */
    @BeforeEach
    void join() { client.join(player); }

    /**
     * The shared client from Minecraft.getInstance() must be disconnected before the next test
     * joins it again.
     */
    @AfterEach
    void leave() { client.disconnect(); }

    /**
     * Starts one use of the main-hand item and then runs the given number of level ticks; each
     * tick's supplier always answers true.
     */
    private void use(int ticks) {
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        for (int i = 0; i < ticks; i++) level.tick(() -> true);
    }

    @Test
    void aCigarLitPuffedAndHeldInTheMouthIsSeenByTheClient() {
        var cigar = new ItemStack(Dratavia.CIGAR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, cigar);
        // Holding the use for PUFF_TICKS must both light the cigar and apply damage resistance to
        // the player.
        use(CigarItem.PUFF_TICKS);
        assertTrue(CigarItem.lit(cigar) && player.hasEffect(MobEffects.DAMAGE_RESISTANCE), "the first use lights it and a puff helps");
        // Sneaking stays on for both uses below, so the same 5-tick use first puts the cigar in
        // the mouth and then takes it out.
        player.setShiftKeyDown(true);
        use(5);
        // The mouth slot is looked up by the player's entity id, so this reads the client-side
        // record rather than the server's.
        assertTrue(CigarMouthLayer.mouth(player.getId()).is(Dratavia.CIGAR.get()), "the client sees the cigar in the mouth");
        use(5);
        assertTrue(CigarMouthLayer.mouth(player.getId()).isEmpty(), "and sees it taken out");
    }

    @Test
    void aPackTakesFreshCigarettesBackInTheInventory() {
        BlockPos shelf = new BlockPos(0, 1, 0);
        // Flag UPDATE_ALL sends the block change out as well as setting it.
        level.setBlock(shelf, Dratavia.GLASS_SHELF.get().defaultBlockState(), Block.UPDATE_ALL);
        var pack = new ItemStack(Dratavia.CIGARETTE_PACK.get());
        // Slot 9 is the first main-inventory slot after the nine hotbar slots.
        player.getInventory().setItem(9, pack);
        // The click on the shelf's north face is made with an empty stack, and it opens the menu
        // that is read on the next line.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(shelf), Direction.NORTH, shelf, false));
        var menu = player.containerMenu;
        // Right-clicking the pack with an empty cursor takes one out; with a fresh cigarette, puts it back.
        menu.clicked(9, 1, ClickType.PICKUP, player);
        // 19 after one is taken out means a fresh pack holds 20.
        assertEquals(19, CigarettePackItem.count(pack), "one came out");
        menu.clicked(9, 1, ClickType.PICKUP, player);
        assertEquals(20, CigarettePackItem.count(pack), "and went back");
    }
}
