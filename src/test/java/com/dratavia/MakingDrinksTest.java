/*
 * Tests the drink-making blocks through player clicks, menu clicks and level ticks, reusing
 * FarmingTest's player and click helpers. Each test builds its own level and puts the machine at
 * AT. fillThroughMenu opens the machine's menu with an empty-handed click and shift-clicks stacks
 * in from the hotbar. Results are read by shift-clicking an output slot and then counting the item
 * across the player's inventory.
 */
package com.dratavia;

import static com.dratavia.FarmingTest.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Making drinks as a player does it: right-clicks, menus, landings, the level's ticks and crafting. */
class MakingDrinksTest {
    private static final BlockPos AT = new BlockPos(0, 64, 0);

    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    private static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick(() -> true);
    }

    /**
     * Sums every stack of the item in the main inventory, so output split over several slots is
     * still counted in full.
     */
    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** Opens the block's menu with an empty hand and shift-clicks the given stacks in from the hotbar. */
    private static void fillThroughMenu(ServerPlayer player, BlockPos pos, int machineSlots, ItemStack... stacks) {
        // An empty-handed click opens the block's menu, which becomes player.containerMenu for the
        // clicks below.
        click(player, pos, ItemStack.EMPTY);
        for (int i = 0; i < stacks.length; i++) {
            player.getInventory().setItem(i, stacks[i]);
            // The slot number relies on the menu listing the machine's slots first, then the 27
            // main-inventory slots, then the hotbar; for a 4-slot barrel, hotbar slot 0 is menu
            // slot 4 + 27 + 0 = 31. Each stack is first put into hotbar slot i and then
            // quick-moved into the machine.
            player.containerMenu.clicked(machineSlots + 27 + i, 0, ClickType.QUICK_MOVE, player);
        }
    }

    @Test
    void landingsInTheTubCrushGrapesIntoMust() {
        ServerLevel level = new ServerLevel(7);
        ServerPlayer player = FarmingTest.player(level);
        level.setBlockAndUpdate(AT, Dratavia.TUBS.get("oak").get().defaultBlockState());
        ItemStack grapes = new ItemStack(Dratavia.FRUIT.get("merlot").get(), 16);
        // All sixteen clicks use the same stack of 16 grapes, so the tub receives whatever each
        // click takes from it.
        for (int i = 0; i < 16; i++) click(player, AT, grapes);
        // Puts the player inside the tub, 0.1875 of a block above its base, so the landings below
        // happen in it.
        player.setPos(AT.getX() + 0.5, AT.getY() + 0.1875, AT.getZ() + 0.5);
        // Each loop is one landing: one tick in the air, then nine on the ground. Eight loops must
        // give exactly 8 stomps rather than one per tick on the ground.
        for (int i = 0; i < 8; i++) {
            player.setOnGround(false);
            tick(level, 1);
            player.setOnGround(true);
            tick(level, 9);
        }
        assertEquals(8, ((TubEntity) level.getBlockEntity(AT)).stomps, "landings did not stomp");
        // Four bottles are offered, and exactly one merlot must is expected in the inventory
        // afterwards.
        click(player, AT, new ItemStack(Items.GLASS_BOTTLE, 4));
        assertEquals(1, count(player, Dratavia.MUST.get("merlot").get()));
    }

    @Test
    void barrelMenuTakesMustYeastAndBottlesAndGivesWine() {
        ServerLevel level = new ServerLevel(8);
        ServerPlayer player = FarmingTest.player(level);
        level.setBlockAndUpdate(AT, Dratavia.BARREL.get().defaultBlockState());
        // The barrel has 4 machine slots, so the hotbar stacks are shift-clicked from menu slots
        // 31, 32 and 33.
        fillThroughMenu(player, AT, 4, new ItemStack(Dratavia.MUST.get("merlot").get()),
                new ItemStack(Dratavia.YEAST.get()), new ItemStack(Items.GLASS_BOTTLE, 4));
        assertInstanceOf(BarrelMenu.class, player.containerMenu);
        // Runs 1,210 ticks with the menu still open; then menu slot 3, the barrel's last slot, is
        // quick-moved out and 4 wines are expected, one for each of the 4 bottles.
        tick(level, 1_210);
        player.containerMenu.clicked(3, 0, ClickType.QUICK_MOVE, player);
        assertEquals(4, count(player, Dratavia.WINE.get("merlot").get()));
    }

    @Test
    void kettleMenuBoilsWortWhileTheBlockShowsFireAndFill() {
        ServerLevel level = new ServerLevel(9);
        ServerPlayer player = FarmingTest.player(level);
        level.setBlockAndUpdate(AT, Dratavia.KETTLE.get().defaultBlockState());
        // The kettle has 6 machine slots, so its hotbar stacks start at menu slot 6 + 27 = 33.
        fillThroughMenu(player, AT, 6, new ItemStack(Items.WATER_BUCKET), new ItemStack(Dratavia.BARLEY.get()),
                new ItemStack(Dratavia.HOPS.get()), new ItemStack(Items.COAL));
        assertInstanceOf(MachineMenu.class, player.containerMenu);
        // Checked at 100 ticks, while boiling is under way: the block must show it is lit, with
        // FILL at 1.
        tick(level, 100);
        assertTrue(level.getBlockState(AT).getValue(BlockStateProperties.LIT), "no fire while boiling");
        assertEquals(1, level.getBlockState(AT).getValue(FiredMachineBlock.FILL));
        // After 310 ticks in all, menu slot 5 is quick-moved out and must give 4 pale lager must;
        // once the output is taken, the block shows unlit and FILL 0.
        tick(level, 210);
        player.containerMenu.clicked(5, 0, ClickType.QUICK_MOVE, player);
        assertEquals(4, count(player, Dratavia.MUST.get("pale_lager").get()));
        assertFalse(level.getBlockState(AT).getValue(BlockStateProperties.LIT));
        assertEquals(0, level.getBlockState(AT).getValue(FiredMachineBlock.FILL));
    }

    @Test
    void iceCrushesIntoNineIceCubes() {
        ServerLevel level = new ServerLevel(11);
        CraftingInput grid = CraftingInput.of(1, 1, List.of(new ItemStack(Items.ICE)));
        // orElseThrow fails the test if no crafting recipe matches a single ice block in a 1 by 1
        // grid.
        ItemStack cubes = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow().value().assemble(grid, level.registryAccess());
        assertTrue(cubes.is(Dratavia.ICE_CUBES.get()) && cubes.getCount() == 9, "ice did not make nine ice cubes");
    }

    @Test
    void pumpMovesItemsAlongAPlacedPipeAndPausesOnRightClick() {
        ServerLevel level = new ServerLevel(10);
        ServerPlayer player = FarmingTest.player(level);
        // The chest at AT is the source, the pump sits one block east facing east, and the target
        // chest is three blocks east, leaving AT.east(2) empty for the pipe.
        BlockPos pump = AT.east(), target = AT.east(3);
        level.setBlockAndUpdate(AT, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pump, Dratavia.TRANSFER_PUMP.get().defaultBlockState().setValue(TransferPumpBlock.FACING, Direction.EAST));
        level.setBlockAndUpdate(target, Blocks.CHEST.defaultBlockState());
        ((Container) level.getBlockEntity(AT)).setItem(0, new ItemStack(Dratavia.BARLEY.get(), 8));
        // Clicking the pump's east face with a pipe places it on that side, at AT.east(2), between
        // the pump and the target chest.
        click(player, pump, Direction.EAST, new ItemStack(Dratavia.COPPER_PIPE.get()));
        var pipe = level.getBlockState(AT.east(2));
        assertTrue(pipe.getValue(CopperPipeBlock.CONNECTIONS.get(Direction.WEST)) && pipe.getValue(CopperPipeBlock.CONNECTIONS.get(Direction.EAST)),
                "the placed pipe does not join the pump and the chest");

        Container out = (Container) level.getBlockEntity(target);
        tick(level, 16);
        // After 16 ticks 2 items have arrived, and after a restart 8 more ticks bring a third,
        // which is about one item every 8 ticks.
        assertEquals(2, out.getItem(0).getCount());
        // An empty-handed click on the pump's top pauses it, and the same click again at the
        // second call resumes it; the 32 paused ticks must move nothing.
        click(player, pump, Direction.UP, ItemStack.EMPTY);
        tick(level, 32);
        assertEquals(2, out.getItem(0).getCount(), "a paused pump moved items");
        click(player, pump, Direction.UP, ItemStack.EMPTY);
        tick(level, 8);
        assertEquals(3, out.getItem(0).getCount(), "the pump did not restart");
    }
}
