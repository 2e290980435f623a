/*
 * Builds a small bar on the server with a client joined and opens each mod screen by clicking a
 * block or interacting with a patron. Each screen is then driven through the client's own mouse
 * and key handlers. press turns a point on the panel into screen coordinates, and tick advances
 * both sides and draws the open screen, so a pressed button reaches the server and its result
 * comes back before the next check. The steps depend on one another: the safe's balance carries
 * through its presses, and the patron spawned for the dialogue is the one served after it.
 */
package com.dratavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.dratavia.BarPatron;
import com.dratavia.BarProducts;
import com.dratavia.BarUpgrades;
import com.dratavia.CashRegisterBlock;
import com.dratavia.CashRegisterEntity;
import com.dratavia.DialogueMenu;
import com.dratavia.Dratavia;
import com.dratavia.GlassShelfEntity;
import com.dratavia.MachineMenu;
import com.dratavia.SafeEntity;
import com.dratavia.SafeMenu;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The screens open on the menus the server opens, and their buttons and clicks reach the server. */
class ScreensTest {
    /**
     * The register sits at y 2 on a plank at y 1; the door's lower half is at DOOR and its upper
     * half above it.
     */
    private static final BlockPos REGISTER = new BlockPos(6, 2, 6), DOOR = new BlockPos(6, 1, 12), SAFE = new BlockPos(3, 1, 3);
    private final Minecraft mc = Minecraft.getInstance();
    private ServerLevel level;
    private ServerPlayer server;

    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    @AfterEach
    void leave() { mc.disconnect(); }

    /** A floor, the player on it with a client, and a register on a plank with a door. */
    private CashRegisterEntity bar() {
        level = new ServerLevel(7);
        // A 13 by 15 floor at y 0, long enough in z to reach the door at z 12.
        for (int x = 0; x < 13; x++) for (int z = 0; z < 15; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.SMOOTH_STONE.defaultBlockState(), 3);
        server = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Bo"));
        server.moveTo(6.5, 1, 4.5, 0, 0);
        mc.join(server);
        level.setBlock(REGISTER.below(), Blocks.SPRUCE_PLANKS.defaultBlockState(), 3);
        level.setBlock(REGISTER, Dratavia.CASH_REGISTER.get().defaultBlockState().setValue(CashRegisterBlock.FACING, Direction.NORTH), 3);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        level.setBlock(DOOR, door, 3);
        // The upper half is set on its own, as setBlock places only the one state given.
        level.setBlock(DOOR.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        CashRegisterEntity register = (CashRegisterEntity) level.getBlockEntity(REGISTER);
        // Links the register to the door's lower half.
        register.setDoor(DOOR);
        return register;
    }

    private void place(BlockPos pos, Block block) { level.setBlock(pos, block.defaultBlockState(), 3); }

    private void click(BlockPos pos) {
        server.gameMode.useItemOn(server, level, server.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** A game tick on both sides, and the open screen drawn. */
    private void tick() {
        level.tick(() -> true);
        mc.tick();
        // Draws with the mouse at (200, 100) and a partial tick of 0, only while a screen is open.
        if (mc.screen != null) mc.screen.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), 200, 100, 0);
    }

    /** A left click at (x, y) of the screen's centred 176-wide panel of the given height. */
    private void press(int height, int x, int y) {
        // Assumes a centred panel. On a 426 by 240 screen a 166-high panel starts at (125, 37), so
        // press(166, 7, 17) clicks (133, 55); the +1 lands one pixel inside the given corner.
        mc.screen.mouseClicked((mc.screen.width - 176) / 2 + x + 1, (mc.screen.height - height) / 2 + y + 1, 0);
        tick();
    }

    /**
     * Slot x and y are already relative to the panel.
     */
    private void press(int height, Slot slot) { press(height, slot.x, slot.y); }

    private void escape() {
        // 256 is GLFW's Escape key code; the server's menu must already be closed when the key
        // handler returns, with no tick between.
        mc.screen.keyPressed(256, 0, 0);
        assertNull(server.containerMenu);
    }

    private static int product(String id) {
        // Linear search of the products list by id; an unknown id throws.
        for (int i = 0; i < BarProducts.ALL.size(); i++) if (BarProducts.ALL.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException(id);
    }

    private BarPatron customer(double x, double z) {
        // Spawned through the register, then moved and set past its entrance so the test can
        // interact with it at once.
        BarPatron patron = ((CashRegisterEntity) level.getBlockEntity(REGISTER)).spawnCustomer(level);
        patron.moveTo(x, 1, z, 0, 0);
        patron.skipEntrance();
        return patron;
    }

    @Test
    void eachScreenOpensOnItsMenuRendersAndSendsItsInputToTheServer() {
        CashRegisterEntity register = bar();
        click(REGISTER);
        assertInstanceOf(CashRegisterScreen.class, mc.screen);
        press(166, 7, 17);
        press(166, 8, 52);
        assertTrue(register.open, "Open the store");
        press(166, 40, 17);
        int lager = product("pale_lager");
        // Product buttons run nine to a row, 18 pixels apart, from (7, 39); index 10 would be at
        // (25, 57).
        press(166, 7 + lager % 9 * 18, 39 + lager / 9 * 18);
        // stock is a BitSet, so a cardinality of one means only the clicked product was added.
        assertTrue(register.stock.get(lager) && register.stock.cardinality() == 1, "the clicked product is stocked");
        escape();

        place(SAFE, Dratavia.SAFE.get());
        // Fifty cash in the player's inventory for the deposit.
        server.getInventory().add(new ItemStack(Dratavia.CASH.get(), 50));
        click(SAFE);
        assertInstanceOf(SafeScreen.class, mc.screen);
        press(166, 7, 17);
        press(166, 8, 62);
        SafeEntity safe = (SafeEntity) level.getBlockEntity(SAFE);
        assertEquals(50, safe.balance, "Deposit all cash");
        assertEquals(50, ((SafeMenu) mc.player.containerMenu).balance());
        // Set on the server only; the tick sends it to the client menu before the next presses.
        safe.balance = 40000;
        tick();
        // x is 7 + 2 * 55 = 117.
        press(166, 7 + 2 * 55, 17);
        press(166, 8, 112);
        assertTrue(safe.supplier, "Sign the supplier's deal");
        BarUpgrades.Supply supply = BarUpgrades.supplies().get(10);
        // Supply 10 sits at column 1, row 1 of a nine-wide grid from (7, 37), so the press lands
        // at (25, 55).
        press(166, 7 + 10 % 9 * 18, 37 + 10 / 9 * 18);
        assertTrue(server.getInventory().items.stream().anyMatch(s -> s.is(supply.stack().get().getItem())), "the supply was bought");
        // The balance was 40,000 before signing, so 35,000 minus the price means signing and
        // buying together took 5,000 plus the supply's price.
        assertEquals(35000 - supply.price(), ((SafeMenu) mc.player.containerMenu).balance());
        escape();

        BarPatron patron = customer(6.5, 7.5);
        // A sneaking interaction opens the dialogue; the later one without sneaking opens the
        // serving screen.
        server.setShiftKeyDown(true);
        server.interactOn(patron, InteractionHand.MAIN_HAND);
        server.setShiftKeyDown(false);
        assertInstanceOf(DialogueScreen.class, mc.screen);
        DialogueMenu talk = (DialogueMenu) mc.player.containerMenu;
        // The node before answering, read from the client's synced data.
        int first = talk.data.get(DialogueMenu.DATA_NODE);
        // '1' passes its char value, 49, which GLFW also uses as the key code for the 1 key.
        mc.screen.keyPressed('1', 0, 0);
        tick();
        assertEquals(((DialogueMenu) server.containerMenu).node(), talk.node(), "the answer's node reached the client");
        assertTrue(talk.data.get(DialogueMenu.DATA_NODE) != first, "the answer reached the patron");
        escape();

        server.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Slot 5 is not the selected slot, so the lager sits in the inventory while the main hand
        // is empty.
        server.getInventory().setItem(5, new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        server.interactOn(patron, InteractionHand.MAIN_HAND);
        assertInstanceOf(PatronScreen.class, mc.screen);
        tick();
        press(90, 8, 62);
        assertEquals(BarPatron.State.TO_SEAT, patron.state(), "Serve");
        assertNull(mc.screen, "serving closes the screen");

        BlockPos barrel = new BlockPos(2, 1, 8), machine = new BlockPos(9, 1, 8), shelf = new BlockPos(4, 1, 8);
        place(barrel, Dratavia.BARREL.get());
        // Slot 0 is the selected slot, so the must is in hand for the barrel click and also shows
        // in the player's part of the menu.
        server.getInventory().setItem(0, new ItemStack(Dratavia.MUST.get("merlot").get()));
        click(barrel);
        assertInstanceOf(BarrelScreen.class, mc.screen);
        // Shift is held in the client options while the slot is pressed, which makes the press a
        // shift-click.
        mc.options.keyShift.setDown(true);
        // Slot 31 of the barrel menu is expected to show the must from inventory slot 0.
        press(210, mc.player.containerMenu.getSlot(31));
        mc.options.keyShift.setDown(false);
        assertTrue(((Container) level.getBlockEntity(barrel)).getItem(0).is(Dratavia.MUST.get("merlot").get()), "shift-click moves the must in");
        escape();
        for (Block block : new Block[]{Dratavia.KETTLE.get(), Dratavia.STILL.get()}) {
            // The still replaces the kettle at the same position, and each menu's still flag must
            // match the block that opened it.
            place(machine, block);
            click(machine);
            assertInstanceOf(MachineScreen.class, mc.screen);
            assertEquals(block == Dratavia.STILL.get(), ((MachineMenu) mc.player.containerMenu).still);
            tick();
            escape();
        }

        place(shelf, Dratavia.GLASS_SHELF.get());
        server.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.BEER_MUG.get()));
        // The first click stores the mug; the second, sneaking, opens the shelf's screen.
        click(shelf);
        server.setShiftKeyDown(true);
        click(shelf);
        server.setShiftKeyDown(false);
        assertInstanceOf(GlassShelfScreen.class, mc.screen);
        // The mug's slot is found on the client menu, so the press uses the position the screen
        // draws it at.
        Slot mug = mc.player.containerMenu.slots.stream().filter(s -> s.getItem().is(Dratavia.BEER_MUG.get())).findFirst().orElseThrow();
        press(166, mug);
        assertTrue(((GlassShelfEntity) level.getBlockEntity(shelf)).glasses.stream().allMatch(ItemStack::isEmpty), "the mug was taken");
    }
}
