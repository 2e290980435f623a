/*
 * Drives the bar's blocks and entities in a ServerLevel under JUnit, loading the mod once first.
 * Each test builds its own level with setBlock, acts through the player's game mode, menu buttons
 * and entity methods, and then runs level ticks until the expected state appears or a tick limit
 * runs out. The helpers build on one another: player spawns a ServerPlayer, click uses the
 * main-hand item on a block, pub uses both to set up and open a store around REGISTER and DOOR,
 * and waitingCustomer ticks that store until a patron waits to order.
 */
package com.dratavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The bar as a player runs it, and the customers' slips. */
class BarTest {
    /**
     * Shared by pub and waitingCustomer: the register at y 2 stands on the plank pub lays at y 1
     * over the floor at y 0, and the door's lower half at z 12 lies inside the 13 by 15 floor.
     */
    private static final BlockPos REGISTER = new BlockPos(6, 2, 6), DOOR = new BlockPos(6, 1, 12);

    /**
     * The tests read registered objects such as Dratavia.CASH_REGISTER.get(), so the mod is loaded
     * once before any of them runs.
     */
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    private static void click(ServerPlayer player, BlockPos pos) {
        // A right click with the main hand aimed at the block's centre on its upper face, the hit
        // marked as not inside the block.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static ServerPlayer player(ServerLevel level, double x, double z) {
        // A fresh random UUID keeps each player distinct even though they all share one name.
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Sam"));
        // y 1 stands the player on top of a floor laid at y 0.
        player.moveTo(x, 1, z, 0, 0);
        level.addFreshEntity(player);
        return player;
    }

    private static int product(String id) {
        // The stock button encodes the product as BUTTON_STOCK plus this index into
        // BarProducts.ALL; an unknown id throws rather than stocking the wrong product.
        for (int i = 0; i < BarProducts.ALL.size(); i++) if (BarProducts.ALL.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException(id);
    }

    /**
     * A pub as its keeper sets it up: a floor, the register on a plank and a wooden door, linked from the register's
     * panel; then the product stocked, the other buttons pressed and the store opened. Returns the keeper, behind it.
     */
    private static ServerPlayer pub(ServerLevel level, String product, int... buttons) {
        // Floor covers x 0 to 12 and z 0 to 14, wide enough for the register, the door and the
        // seats tests place later.
        for (int x = 0; x < 13; x++) for (int z = 0; z < 15; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.SMOOTH_STONE.defaultBlockState(), 3);
        level.setBlock(REGISTER.below(), Blocks.SPRUCE_PLANKS.defaultBlockState(), 3);
        level.setBlock(REGISTER, Dratavia.CASH_REGISTER.get().defaultBlockState().setValue(CashRegisterBlock.FACING, Direction.NORTH), 3);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH);
        level.setBlock(DOOR, door, 3);
        // The door's two halves are set separately, the upper one with HALF set to UPPER, so the
        // block at DOOR.above() is the door's top.
        level.setBlock(DOOR.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        ServerPlayer keeper = player(level, 6.5, 4.5);
        // Per the doc comment, the door is linked from the register's panel: the door button is
        // pressed with the panel open, and the next click on the door links it.
        click(keeper, REGISTER);
        keeper.containerMenu.clickMenuButton(keeper, CashRegisterEntity.BUTTON_DOOR);
        click(keeper, DOOR.above());
        // Buttons act on keeper.containerMenu, so the register panel is opened again before
        // stocking.
        click(keeper, REGISTER);
        keeper.containerMenu.clickMenuButton(keeper, CashRegisterEntity.BUTTON_STOCK + product(product));
        // Extra buttons come from the caller, for example BUTTON_STYLE, and are pressed after
        // stocking and before the store opens.
        for (int button : buttons) keeper.containerMenu.clickMenuButton(keeper, button);
        keeper.containerMenu.clickMenuButton(keeper, CashRegisterEntity.BUTTON_OPEN);
        keeper.closeContainer();
        return keeper;
    }

    /** Runs the level until a customer has come in through the door and waits to order. */
    private static BarPatron waitingCustomer(ServerLevel level) {
        // Up to 400 ticks; after each one, patrons within 16 blocks of the register are checked
        // for the WAITING state.
        for (int tick = 0; tick < 400; tick++) {
            level.tick(() -> true);
            for (BarPatron patron : level.getEntitiesOfClass(BarPatron.class, new AABB(REGISTER).inflate(16)))
                if (patron.state() == BarPatron.State.WAITING) return patron;
        }
        // Reached only when no patron was waiting after all 400 ticks.
        throw new AssertionError("No customer came in");
    }

    @Test
    void aPlayerSitsOnAStoolUntilSneakingOff() {
        ServerLevel level = new ServerLevel(1);
        // A 3 by 3 stone floor around the stool, so the player has ground on every side to stand
        // on.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
        BlockPos stool = new BlockPos(0, 1, 0);
        level.setBlock(stool, Dratavia.BAR_STOOL.get().defaultBlockState(), 3);
        ServerPlayer player = player(level, 0.5, -1.5);
        click(player, stool);
        // assertInstanceOf also returns the vehicle cast to SeatEntity, kept so its removal can be
        // checked at the end.
        SeatEntity seat = assertInstanceOf(SeatEntity.class, player.getVehicle(), "the stool seats the player");
        level.tick(() -> true);
        // The expected y is 1 + 0.9375, checked after one tick so the seated position has been
        // applied.
        assertEquals(1.9375, player.getY(), 1.0E-6, "the player sits at the stool's height");
        // Sneaking is held through two ticks before the player is checked.
        player.setShiftKeyDown(true);
        level.tick(() -> true);
        level.tick(() -> true);
        // Passes only if the player is neither riding nor standing inside the stool's block.
        assertFalse(player.isPassenger() || player.blockPosition().equals(stool), "sneaking gets the player off beside the stool");
        assertTrue(seat.isRemoved(), "an empty seat goes");
    }

    @Test
    void aSafeBrokenWithAPickaxeKeepsItsMoneyAndWithoutOneIsLost() {
        ServerLevel level = new ServerLevel(7);
        BlockPos safe = new BlockPos(0, 1, 0);
        level.setBlock(safe.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(safe, Dratavia.SAFE.get().defaultBlockState(), 3);
        ServerPlayer owner = player(level, 0.5, 2.5);
        // 40 cash goes into the owner's inventory; the deposit button then moves it into the safe,
        // and the end of the test expects that same 40 back.
        owner.getInventory().add(new ItemStack(Dratavia.CASH.get(), 40));
        click(owner, safe);
        owner.containerMenu.clickMenuButton(owner, SafeEntity.BUTTON_DEPOSIT);
        owner.closeContainer();
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        owner.gameMode.destroyBlock(safe);
        // Drops are counted within 2 blocks of the safe; exactly one item is expected.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(safe).inflate(2));
        assertEquals(1, drops.size(), "the safe broken with a pickaxe did not drop");
        owner.setItemInHand(InteractionHand.MAIN_HAND, drops.getFirst().getItem());
        // The dropped entity is discarded once its item is in hand, so it is not counted by the
        // by-hand check below.
        drops.getFirst().discard();
        // Clicking the stone's upper face places the dropped safe back at the same position.
        click(owner, safe.below());
        assertEquals(40, ((SafeEntity) level.getBlockEntity(safe)).balance, "the placed safe lost its money");

        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Broken a second time, now bare-handed; this time nothing may drop within 2 blocks.
        owner.gameMode.destroyBlock(safe);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(safe).inflate(2)).isEmpty(), "a safe broken by hand dropped");
    }

    @Test
    void fullBottlesOnDisplayAreNoMessUntilDrunkEmpty() {
        ServerLevel level = new ServerLevel(8);
        // A register with no floor under it, used here only for its empties count.
        level.setBlock(REGISTER, Dratavia.CASH_REGISTER.get().defaultBlockState(), 3);
        var register = (CashRegisterEntity) level.getBlockEntity(REGISTER);
        for (int x = 0; x < 5; x++) {
            BlockPos at = new BlockPos(x, 1, 0);
            // Five placed bottles along x 0 to 4, each given a full vodka bottle by setting the
            // block entity's field directly.
            level.setBlock(at, Dratavia.PLACED_BOTTLE.get().defaultBlockState(), 3);
            ((BottleEntity) level.getBlockEntity(at)).bottle = new ItemStack(Dratavia.WINE.get("vodka").get());
        }
        assertEquals(0, register.empties(), "full bottles counted as empties");
        // The same five are switched to glass bottles, and all five must now count as empties.
        for (int x = 0; x < 5; x++) ((BottleEntity) level.getBlockEntity(new BlockPos(x, 1, 0))).bottle = new ItemStack(Items.GLASS_BOTTLE);
        assertEquals(5, register.empties(), "empty bottles were not counted");
    }

    @Test
    void talkingToACustomerGoesThroughTheDialogueMenu() {
        ServerLevel level = new ServerLevel(2);
        ServerPlayer keeper = pub(level, "pale_lager");
        BarPatron patron = waitingCustomer(level);
        // Sneaking stays held for the second interaction below as well.
        keeper.setShiftKeyDown(true); // a waiting customer's panel takes orders; sneaking talks
        keeper.interactOn(patron, InteractionHand.MAIN_HAND);
        DialogueMenu talk = assertInstanceOf(DialogueMenu.class, keeper.containerMenu, "talking opens the conversation");
        assertFalse(patron.speech().isEmpty(), "the customer opens it");
        // The first answer is read before it is clicked, since clicking moves talk.node() on to
        // the reply.
        BarDialogue.Option first = talk.node().options().get(0);
        // Button 0 picks the node's first answer.
        talk.clickMenuButton(keeper, 0);
        assertEquals(first.next(), talk.node().id(), "an answer leads to the customer's reply");
        talk.clickMenuButton(keeper, BarDialogue.LEAVE);
        // LEAVE must close the menu entirely, leaving containerMenu null.
        assertNull(keeper.containerMenu, "leaving ends the conversation");

        keeper.interactOn(patron, InteractionHand.MAIN_HAND);
        talk = (DialogueMenu) keeper.containerMenu;
        // SILENCE is sent as a menu button like any other answer.
        talk.clickMenuButton(keeper, BarDialogue.SILENCE); // the screen's answer once the time is up
        assertEquals("...not much of a talker, huh?", patron.speech(), "saying nothing is answered too");
    }

    @Test
    void aMedievalPubsCustomersDressAndSpeakTheOldWay() {
        ServerLevel level = new ServerLevel(3);
        // BUTTON_STYLE is pressed as one of pub's extra buttons before the store opens.
        pub(level, "cigar", CashRegisterEntity.BUTTON_STYLE);
        BarPatron patron = waitingCustomer(level);
        assertTrue(SkinPainter.roll(patron.skin()).medieval, "a medieval pub's customers wear period clothes");
        // Up to 200 ticks for the customer's speech to mention the cigar before its exact words
        // are compared.
        for (int tick = 0; tick < 200 && !patron.speech().contains("cigar"); tick++) level.tick(() -> true);
        assertEquals("A good cigar, if ye have got one", patron.speech());
    }

    @Test
    void anEventLineCarriesOutBothItsActions() {
        ServerLevel level = new ServerLevel(4);
        ServerPlayer keeper = pub(level, "pale_lager");
        keeper.moveTo(0.5, 1, 0.5); // out of the customers' small talk
        CashRegisterEntity register = (CashRegisterEntity) level.getBlockEntity(REGISTER);
        // With capacity 1, the register spawns no customers of its own besides the three made
        // below.
        register.capacity = 1; // no one else comes in
        BarPatron[] cast = new BarPatron[3];
        // The first two seats sit side by side; the third, at x 9, is four blocks further along.
        BlockPos[] seats = {new BlockPos(4, 1, 9), new BlockPos(5, 1, 9), new BlockPos(9, 1, 9)};
        for (int i = 0; i < 3; i++) {
            level.setBlock(seats[i], Blocks.OAK_STAIRS.defaultBlockState(), 3);
            register.toggleSeat(seats[i]);
            cast[i] = register.spawnCustomer(level);
            cast[i].skipEntrance();
            SeatEntity.sit(level, seats[i], cast[i], REGISTER);
            cast[i].setOrder(product("pale_lager"), false);
            keeper.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
            cast[i].serve(keeper);
            // Each customer is seated, served its ordered lager by the keeper and left with 10
            // sips, so all three stay seated while the event runs.
            cast[i].setSipsLeft(10);
        }
        // The toast's last line clinks glasses and has the room cheer; the third customer, too far to join, is the room.
        BarTalk.Script toast = BarTalk.EVENTS.stream().filter(s -> s.lines().getLast().text().equals("To new friends!")).findFirst().orElseThrow();
        assertTrue(cast[0].startEvent(toast), "the toast did not start");
        boolean toasted = false, cheered = false;
        for (int tick = 0; tick < 300 && !cheered; tick++) {
            level.tick(() -> true);
            // The second customer's line is latched once seen, because speech changes from tick to
            // tick.
            toasted |= cast[1].speech().equals("To new friends!");
            // The third customer's line counts only after the toast has been heard, and it may be
            // any of the three phrases.
            cheered = toasted && List.of("To new friends!", "Cheers!", "Hear, hear!").contains(cast[2].speech());
        }
        assertTrue(toasted && cheered, "the room did not cheer the toast");
    }

    @Test
    void customersFindTheirWay() {
        ServerLevel level = new ServerLevel(5);
        // A floor route steps up a half block onto a slab.
        for (int x = 0; x < 5; x++) level.setBlock(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        // Slabs on x 3 and 4 at y 1 make the route's end half a block higher than its start.
        for (int x = 3; x < 5; x++) level.setBlock(new BlockPos(x, 1, 0), Blocks.OAK_SLAB.defaultBlockState(), 3);
        // The predicate accepts every position, and 100 is passed as the search's limit.
        List<BlockPos> route = FloorRoutes.route(level, new BlockPos(0, 1, 0), new BlockPos(4, 1, 0), q -> true, 100);
        // A null route is compared as null, so a failed search reports through the same message.
        assertEquals(new BlockPos(4, 1, 0), route == null ? null : route.getLast(), "the route did not climb onto the slabs");

        // A customer past the end of the counter, whose straight way to the seat cuts behind it, takes the floor route.
        ServerLevel pub = new ServerLevel(6);
        ServerPlayer keeper = pub(pub, "pale_lager");
        CashRegisterEntity register = (CashRegisterEntity) pub.getBlockEntity(REGISTER);
        register.capacity = 1;
        BlockPos stool = new BlockPos(1, 1, 10);
        pub.setBlock(stool, Dratavia.BAR_STOOL.get().defaultBlockState(), 3);
        register.toggleSeat(stool);
        BarPatron customer = register.spawnCustomer(pub);
        customer.skipEntrance();
        // Placed at x 7.5, z 4.5 away from the stool at x 1, z 10, as the comment above describes.
        customer.moveTo(7.5, 1, 4.5, 0, 0);
        customer.setOrder(product("pale_lager"), false);
        keeper.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        // serve reports success; the test needs the customer served before it heads for its seat.
        assertTrue(customer.serve(keeper));
        // Up to 300 ticks for the customer to reach and mount the stool.
        for (int tick = 0; tick < 300 && !customer.isPassenger(); tick++) pub.tick(() -> true);
        assertTrue(customer.getVehicle() instanceof SeatEntity, "the customer gave up the seat");

        // A customer with no door to leave by (a summoned one) walks off a few blocks and goes.
        BarPatron summoned = Dratavia.BAR_PATRON.get().create(level);
        summoned.moveTo(0.5, 1, 0.5, 0, 0);
        level.addFreshEntity(summoned);
        // Up to 200 ticks for the summoned customer to remove itself.
        for (int tick = 0; tick < 200 && !summoned.isRemoved(); tick++) level.tick(() -> true);
        assertTrue(summoned.isRemoved(), "the customer kept walking");
    }
}
