/*
 * Drives the mod's storage blocks through the server game mode the way right clicks arrive, then
 * checks hand and inventory counts, block entity contents and the ages the items carry. Blocks go
 * on one row at y 1, z 2, and click aims at their south face, so a click's dx and dy choose a spot
 * on the block's front. Long runs of level ticks stand in for time passing, and the effect is read
 * back through ageDays or remaining. Each tick loop must therefore run before the take-back it
 * checks.
 */
package com.dratavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Storing as a player does it: clicks on the rack, glass shelf, humidor, cigar holder, keg and a shot glass. */
class StoringTest {
    /**
     * Runs once, before the instance fields below build a level, so the mod's blocks and items are
     * loaded by the time the tests look them up.
     */
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    /**
     * Under JUnit's default per-method lifecycle each test gets its own level and player, so what
     * one test stores is not seen by another.
     */
    private final ServerLevel level = new ServerLevel(5);
    private final ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "landlord"));

    @BeforeEach
    void join() {
        level.addFreshEntity(player);
        // Stands the player south of the z 2 row the blocks sit in.
        player.setPos(2.5, 1, 4.5);
    }

    private BlockPos place(int x, Block block) {
        // Only x varies, so callers pick distinct x values, 0 and 2 here, to keep two blocks
        // apart.
        BlockPos pos = new BlockPos(x, 1, 2);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    /** A right click on the block's south face at (dx, dy) across it, with what the main hand holds. */
    private void click(BlockPos pos, double dx, double dy) {
        // South is +z, so the face lies at z + 1: for a block at (0, 1, 2) and dx = dy = 0.5 the
        // hit is (0.5, 1.5, 3), the face centre.
        Vec3 at = new Vec3(pos.getX() + dx, pos.getY() + dy, pos.getZ() + 1);
        // Reads the hand again on each call, so repeated clicks see the stack the last click
        // shrank.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(at, Direction.SOUTH, pos, false));
    }

    private int inInventory(net.minecraft.world.item.Item item) {
        // Sums counts over the main inventory list only, which holds the selected hotbar slot that
        // setItemInHand writes but not the off hand.
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void rackAndHumidorTakeByClickAndHandBackAged() {
        BlockPos rack = place(0, Dratavia.RACKS.get("oak").get()), humidor = place(2, Dratavia.HUMIDOR.get());
        var merlot = Dratavia.WINE.get("merlot").get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(merlot, 10));
        // Each click stores one bottle from the hand; ten go in, and one left in hand means the
        // tenth click was refused.
        for (int i = 0; i < 10; i++) click(rack, 0.5, 0.5);
        assertEquals(1, player.getMainHandItem().getCount(), "the rack holds nine bottles");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.CIGAR.get(), 3));
        click(humidor, 0.5, 0.5);
        assertEquals(2, player.getMainHandItem().getCount(), "the humidor takes one cigar a click");

        // Runs 24,000 ticks; the checks below expect that to age the stored bottle and cigar by
        // exactly one day.
        for (int t = 0; t < 24_000; t++) level.tick(() -> true);
        // Sneaking with a bottle in hand still reaches the rack: it hands one back, a day older.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(merlot));
        player.setShiftKeyDown(true);
        click(rack, 0.5, 0.5);
        // WineData.ageDays is given the current game time, while CigarItem.ageDays below reads the
        // stack alone.
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(merlot)
                && WineData.ageDays(s, level.getGameTime()) == 1), "the rack's bottle came back unaged");
        // Released so the humidor clicks that follow are plain clicks.
        player.setShiftKeyDown(false);
        // Coal passes, and the empty off hand tried next takes nothing out.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL));
        // The two cigars left in hand were overwritten when the bottle went into the main hand, so
        // any cigar counted after this must have left the humidor.
        click(humidor, 0.5, 0.5);
        // Repeats the click with the off hand and an empty stack, aimed at the humidor's centre.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.OFF_HAND,
                new BlockHitResult(Vec3.atCenterOf(humidor), Direction.SOUTH, humidor, false));
        assertEquals(0, inInventory(Dratavia.CIGAR.get()), "the empty off hand took a cigar");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty main hand the click takes the stored cigar out.
        click(humidor, 0.5, 0.5);
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(Dratavia.CIGAR.get()) && CigarItem.ageDays(s) == 1),
                "the humidor's cigar came back unaged");
    }

    @Test
    void glassShelfRacksByAimTakesOneAndOpensItsMenu() {
        BlockPos pos = new BlockPos(0, 1, 2);
        // Set directly rather than through place, so FACING can be south, the face that click aims
        // at.
        level.setBlock(pos, Dratavia.GLASS_SHELF.get().defaultBlockState().setValue(GlassShelfBlock.FACING, Direction.SOUTH),
                Block.UPDATE_ALL);
        var shelf = (GlassShelfEntity) level.getBlockEntity(pos);
        var mug = Dratavia.BEER_MUG.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(mug, 5));
        // Five mugs in hand: the whole stack goes to place 4 at the face centre, leaving the hand
        // empty. The next click takes one back and leaves four.
        click(pos, 0.5, 0.5);
        assertEquals(5, shelf.glasses.get(4).getCount(), "the mugs go in the middle place aimed at");
        click(pos, 0.5, 0.5);
        assertEquals(1, inInventory(mug), "an empty hand takes one mug from the aimed place");
        assertEquals(4, shelf.glasses.get(4).getCount());

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Clearing the inventory drops the mug taken above, so the four checked after the
        // shift-click are only what the menu moved.
        player.getInventory().clearContent();
        // (0.1, 0.1) aims near a corner, at a place with no glasses in it.
        click(pos, 0.1, 0.1);
        var menu = assertInstanceOf(GlassShelfMenu.class, player.containerMenu, "an empty place opens the menu");
        // Menu slot 4 is expected to be the shelf's place 4, the one holding the four mugs.
        menu.quickMoveStack(player, 4);
        assertTrue(shelf.glasses.get(4).isEmpty() && inInventory(mug) == 4, "shift-click moves the mugs to the inventory");
    }

    @Test
    void cigarHolderKeepsALitSmokeBurningUntilItIsGone() {
        BlockPos pos = place(0, Dratavia.CIGAR_HOLDER.get());
        var holder = (CigarHolderEntity) level.getBlockEntity(pos);
        var cigarette = new ItemStack(Dratavia.CIGARETTE.get());
        // Lit at the current game time before it goes into the holder.
        CigarItem.ignite(cigarette, level.getGameTime());
        player.setItemInHand(InteractionHand.MAIN_HAND, cigarette);
        click(pos, 0.5, 0.1);
        assertTrue(CigarItem.lit(holder.cigar) && player.getMainHandItem().isEmpty(), "the holder took the lit cigarette");
        // 1,000 ticks of burning in the holder before it is taken back.
        for (int t = 0; t < 1_000; t++) level.tick(() -> true);
        click(pos, 0.5, 0.1);
        var back = player.getInventory().items.stream().filter(s -> s.is(Dratavia.CIGARETTE.get())).findFirst().orElseThrow();
        assertTrue(holder.cigar.isEmpty() && CigarItem.remaining(back) <= 2_600,
                "an empty hand takes back the cigarette, burned down in the holder");
        // Cleared so the part-burned cigarette put back is the only one the player has.
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, back);
        click(pos, 0.5, 0.1);
        assertTrue(holder.cigar.is(Dratavia.CIGARETTE.get()), "it goes back in");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // 2,700 ticks is more than the at most 2,600 the earlier check left, so the cigarette left
        // in the holder has time to burn out.
        for (int t = 0; t < 2_700; t++) level.tick(() -> true);
        assertTrue(holder.cigar.isEmpty(), "a cigarette left in the holder burns away");
    }

    @Test
    void aShotGlassSetDownTakesTheLastSipOfADraughtPintAndTheMugIsKept() {
        BlockPos keg = place(0, Dratavia.KEG.get()), floor = place(2, Blocks.STONE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        // The first click puts the lager bottle into the keg; the mug click after it draws a pint,
        // which the checks below expect to be a draught.
        click(keg, 0.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.BEER_MUG.get()));
        click(keg, 0.5, 0.5);
        // Each use starts a sip and the 32 ticks after it let the sip finish; nine sips leave the
        // one serving checked below.
        for (int sip = 0; sip < 9; sip++) {
            player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
            for (int t = 0; t < 32; t++) level.tick(() -> true);
        }
        ItemStack pint = player.getMainHandItem();
        assertTrue(ItemData.get(pint).getBoolean(WineItem.DRAUGHT) && WineData.servingsRemaining(pint) == 1, "a pint with one sip left");
        // Aims at the centre of the stone's top face, half a block above its centre.
        BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false);
        player.gameMode.useItemOn(player, level, pint, InteractionHand.MAIN_HAND, top);
        assertTrue(level.getBlockState(floor.above()).isAir(), "only a sneaking click sets a drink down");

        // The shot glass goes in slot 1 and is selected, so it becomes the main hand item while
        // the pint waits in slot 0.
        player.getInventory().setItem(1, new ItemStack(Dratavia.SHOT_GLASS.get()));
        player.getInventory().selected = 1;
        player.setShiftKeyDown(true);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, top);
        assertTrue(level.getBlockEntity(floor.above()) instanceof ShotGlassEntity, "sneak-use sets the shot glass down");
        player.setShiftKeyDown(false);
        // Selecting slot 0 puts the pint back in the main hand for the pour.
        player.getInventory().selected = 0;
        // The pint click on the set-down glass pours its last serving into it.
        click(floor.above(), 0.5, 0.2);
        assertTrue(ShotGlassItem.filled(((ShotGlassEntity) level.getBlockEntity(floor.above())).glass), "the last sip is poured");
        assertTrue(player.getMainHandItem().is(Dratavia.BEER_MUG.get()), "the emptied pint leaves its mug, not a glass bottle");
    }
}
