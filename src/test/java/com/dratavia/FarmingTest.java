/*
 * Tests farming through the server's player game-mode calls rather than by calling the blocks
 * directly. Every test builds its own level, makes a player two and a half blocks along z from AT,
 * and works on AT or on spots a few blocks east of it. The static helpers player, click and pickUp
 * are also used by MakingDrinksTest. forage breaks a block at AT many times and then gathers the
 * drops; within one test the biome is changed between forage calls, so the order of those calls
 * decides which biome each result reflects.
 */
package com.dratavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Farming as a player does it: breaking, random ticks, right-clicks and landing on farmland. */
class FarmingTest {
    /**
     * The single spot every test works around; pickUp searches a box reaching two blocks out from
     * it.
     */
    private static final BlockPos AT = new BlockPos(0, 64, 0);

    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    /**
     * The player is offset half a block on x and two and a half blocks on z, so it stands beside
     * AT rather than on it, and the level then holds it as an entity.
     */
    static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "farmer"));
        player.setPos(AT.getX() + 0.5, AT.getY(), AT.getZ() + 2.5);
        level.addFreshEntity(player);
        return player;
    }

    /**
     * Hits the top face by default, so a block placed by the click goes above the clicked block.
     */
    static void click(ServerPlayer player, BlockPos pos, ItemStack held) { click(player, pos, Direction.UP, held); }

    static void click(ServerPlayer player, BlockPos pos, Direction face, ItemStack held) {
        // The stack goes into the main hand and is also passed to useItemOn, so whatever the use
        // takes from it shows on the caller's stack. The hit is at the block's centre, with the
        // last argument false.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, player.serverLevel(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** The mod's items lying around the spot, picked up. */
    static Set<Item> pickUp(ServerLevel level, BlockPos pos) {
        // Only items whose registry namespace is dratavia are kept, and they are kept as a set, so
        // counts and repeats are lost. Every drop in the box is discarded, vanilla ones too, so
        // the next pickUp or forage starts from nothing.
        Set<Item> found = new HashSet<>();
        // AABB(pos).inflate(2) spans the block plus two blocks on every side, a 5 by 5 by 5 box.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2))) {
            if (BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).getNamespace().equals("dratavia"))
                found.add(drop.getItem().getItem());
            drop.discard();
        }
        return found;
    }

    /**
     * Placing the block again before each break lets one spot be broken many times. Drops pile up
     * and are gathered once at the end, so the result names each mod item that dropped at least
     * once over all the breaks.
     */
    private static Set<Item> forage(ServerPlayer player, Block block, int breaks) {
        for (int i = 0; i < breaks; i++) {
            player.level().setBlockAndUpdate(AT, block.defaultBlockState());
            // Breaking goes through the player's game mode, so survival and creative rules both
            // apply; the creative case at the end depends on this.
            player.gameMode.destroyBlock(AT);
        }
        return pickUp(player.serverLevel(), AT);
    }

    @Test
    void breakingLeavesSandAndPlantsForagesByBlockAndBiome() {
        ServerLevel level = new ServerLevel(3);
        ServerPlayer player = player(level);
        // Sixty breaks of each leaf type must give exactly one mod fruit, so no other mod item may
        // drop from that leaf in that biome.
        assertEquals(Set.of(Dratavia.OLIVES.get()), forage(player, Blocks.BIRCH_LEAVES, 60));
        assertEquals(Set.of(Dratavia.LIME.get()), forage(player, Blocks.JUNGLE_LEAVES, 60));
        assertEquals(Set.of(Dratavia.ORANGE.get()), forage(player, Blocks.ACACIA_LEAVES, 60));
        // No biome has been set yet, and here 80 sand breaks must yield no mod item at all.
        assertEquals(Set.of(), forage(player, Blocks.SAND, 80), "salt away from the shore");
        // Four hundred grass breaks must produce all three seed kinds and nothing else from the
        // mod.
        assertEquals(Set.of(Dratavia.BARLEY_SEEDS.get(), Dratavia.SEEDS.get("chardonnay").get(), Dratavia.TOBACCO_SEEDS.get()),
                forage(player, Blocks.SHORT_GRASS, 400), "plains seeds");
        // The biome changes only at AT and only from here on, so the sand results before and after
        // this line differ solely because of the biome.
        level.setBiome(AT, ResourceLocation.withDefaultNamespace("beach"));
        assertEquals(Set.of(Dratavia.SALT.get()), forage(player, Blocks.SAND, 80));
        level.setBiome(AT, ResourceLocation.withDefaultNamespace("desert"));
        assertEquals(Set.of(Dratavia.SEEDS.get("grenache").get()), forage(player, Blocks.DEAD_BUSH, 200));
        // Creative mode is switched on last, after every survival forage, so it cannot affect the
        // earlier checks.
        player.setGameMode(GameType.CREATIVE);
        assertEquals(Set.of(), forage(player, Blocks.OAK_LEAVES, 60), "creative breaks forage nothing");
    }

    @Test
    void wildTobaccoRegrowsTwoTallAndIsHarvestedByRightClick() {
        ServerLevel level = new ServerLevel(4);
        ServerPlayer player = player(level);
        Block tobacco = Dratavia.WILD.get("tobacco").get();
        level.setBlockAndUpdate(AT.below(), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(AT, tobacco.defaultBlockState().setValue(WildCropBlock.AGE, 0));
        // Ticks until the crop reaches age 2, giving up after 200,000 ticks, so a crop that never
        // grows fails the next assertion instead of hanging the test.
        for (int i = 0; i < 200_000 && level.getBlockState(AT).getValue(WildCropBlock.AGE) < 2; i++) level.tick(() -> true);
        assertEquals(2, level.getBlockState(AT).getValue(WildCropBlock.AGE), "did not regrow");
        assertTrue(level.getBlockState(AT.above()).is(tobacco), "no upper half");

        // An empty-handed click on the upper half harvests the plant: the lower half goes back to
        // age 0 and the upper half becomes air.
        click(player, AT.above(), ItemStack.EMPTY);
        assertEquals(Set.of(Dratavia.TOBACCO_LEAF.get(), Dratavia.TOBACCO_SEEDS.get()), pickUp(level, AT));
        assertEquals(0, level.getBlockState(AT).getValue(WildCropBlock.AGE));
        assertTrue(level.getBlockState(AT.above()).isAir());
    }

    @Test
    void grapeSeedsPlantTrellisesWhoseFarmlandIsNotTrampled() {
        ServerLevel level = new ServerLevel(5);
        ServerPlayer player = player(level);
        BlockPos soil = AT.below();
        level.setBlockAndUpdate(soil, Blocks.FARMLAND.defaultBlockState());
        // A trellis is clicked onto the farmland below AT, which is why the checks that follow
        // look at AT.
        click(player, soil, new ItemStack(Dratavia.TRELLISES.get("oak").get()));
        // The hit is on the farmland's top face, so the trellis goes above it.
        assertTrue(level.getBlockState(AT).getBlock() instanceof TrellisBlock, "trellis not placed");
        click(player, AT, new ItemStack(Dratavia.SEEDS.get("merlot").get()));
        assertEquals(2, level.getBlockState(AT).getValue(TrellisBlock.GRAPE), "merlot not planted");

        // A fall of 10 onto farmland with a trellis above must leave it as farmland, while the
        // same fall onto bare farmland three blocks east turns it to dirt, so the trellis is what
        // makes the difference.
        Blocks.FARMLAND.fallOn(level, level.getBlockState(soil), soil, player, 10);
        assertTrue(level.getBlockState(soil).is(Blocks.FARMLAND), "trampled under a trellis");
        BlockPos bare = AT.east(3);
        level.setBlockAndUpdate(bare, Blocks.FARMLAND.defaultBlockState());
        Blocks.FARMLAND.fallOn(level, level.getBlockState(bare), bare, player, 10);
        assertTrue(level.getBlockState(bare).is(Blocks.DIRT), "bare farmland should trample");
    }

    @Test
    void sneakUseOnRackOrTubUsesTheBlockNotTheHeldItem() {
        ServerLevel level = new ServerLevel(6);
        ServerPlayer player = player(level);
        BlockPos rack = AT, tub = AT.east(2);
        level.setBlockAndUpdate(rack, Dratavia.RACKS.get("oak").get().defaultBlockState());
        level.setBlockAndUpdate(tub, Dratavia.TUBS.get("oak").get().defaultBlockState());
        ItemStack wine = new ItemStack(Dratavia.WINE.get("merlot").get(), 2);
        // Without sneaking, each click must put one of the two items in: one bottle in the rack,
        // one grape in the tub.
        click(player, rack, wine);
        ItemStack grapes = new ItemStack(Dratavia.FRUIT.get("merlot").get(), 2);
        click(player, tub, grapes);
        assertEquals(1, ((RackEntity) level.getBlockEntity(rack)).bottles.stream().filter(s -> !s.isEmpty()).count());
        assertEquals(1, ((TubEntity) level.getBlockEntity(tub)).count);

        // In vanilla, sneaking with an item in hand skips the clicked block's own use; the two
        // clicks below check that these blocks still act.
        player.setShiftKeyDown(true);
        click(player, rack, wine);
        click(player, tub, grapes);
        // The bottle and the grape come back out instead of being set down or dropped in.
        assertTrue(((RackEntity) level.getBlockEntity(rack)).bottles.stream().allMatch(ItemStack::isEmpty), "rack kept its bottle");
        // Air above the rack shows the bottle was not placed as a block on top of it.
        assertTrue(level.getBlockState(rack.above()).isAir(), "the bottle was set down on the rack");
        assertEquals(0, ((TubEntity) level.getBlockEntity(tub)).count, "tub kept its grape");
    }
}
