/*
 * GameTest suite that drives the bar simulation directly. Each test builds a small store with the
 * bar helper (stone floor, register, door and stock) and spawns patrons through that register with
 * the customer helper. It then sets state through public fields and setters. Outcomes are checked
 * either at once with succeed, or over time with succeedWhen and runAtTickTime. The register
 * entity is the shared hub: patrons, staff, seats, the till, the ledger and the safe all read or
 * write it. Timed tests sample into one-element arrays or sets, because lambdas may only capture
 * effectively final locals, and most tests discard the entities they made before finishing.
 */
package com.dratavia.test;

import com.dratavia.BarDialogue;
import com.dratavia.BarPatron;
import com.dratavia.BarProducts;
import com.dratavia.BarTalk;
import com.dratavia.BarUpgrades;
import com.dratavia.BarWorker;
import com.dratavia.BottleEntity;
import com.dratavia.CashRegisterBlock;
import com.dratavia.CashRegisterEntity;
import com.dratavia.CashRegisterMenu;
import com.dratavia.CigarHolderEntity;
import com.dratavia.CigarItem;
import com.dratavia.Dratavia;
import com.dratavia.GlassShelfBlock;
import com.dratavia.GlassShelfEntity;
import com.dratavia.KegEntity;
import com.dratavia.RegisterLinking;
import com.dratavia.SafeEntity;
import com.dratavia.SeatBlock;
import com.dratavia.SeatEntity;
import com.dratavia.ShotGlassEntity;
import com.dratavia.ShotGlassItem;
import com.dratavia.TapTowerBlock;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Registers the static methods below as game tests under the dratavia namespace; with the template
 * prefix switched off, each template name given in an annotation ("empty" or "bar") is looked up
 * as written rather than with the class name put in front.
 */
@GameTestHolder("dratavia")
@PrefixGameTestTemplate(false)
public class BarPortGameTests {
    /**
     * Relative spot used by the "empty"-template tests that need one free cell; they put stone
     * under it so a placed item has a floor.
     */
    private static final BlockPos POS = new BlockPos(1, 2, 1);
    /**
     * Relative position of the register placed by bar: one block above the plank at y 1, since the
     * floor is laid at y 0 and patrons walk at y 1.
     */
    private static final BlockPos REGISTER = new BlockPos(6, 2, 6);
    /**
     * Relative position of the door's lower half, six blocks south of the register on the z 12 row
     * of the floor.
     */
    private static final BlockPos DOOR = new BlockPos(6, 1, 12);

    // --- helpers --------------------------------------------------------------------------------

    /** A store: smooth-stone floor, the register on a plank, a door, and the given stock. */
    private static CashRegisterEntity bar(GameTestHelper h, String... stock) {
        // Lays smooth stone over x 0 to 12 and z 0 to 14 at y 0, which covers the door at z 12 and
        // the row south of it where patrons appear.
        for (int x = 0; x < 13; x++) for (int z = 0; z < 15; z++) h.setBlock(new BlockPos(x, 0, z), Blocks.SMOOTH_STONE);
        // The plank is the counter the register stands on; the tall-bar tests overwrite the
        // register cell with another plank and put a second register higher up.
        h.setBlock(REGISTER.below(), Blocks.SPRUCE_PLANKS);
        // The register faces north, away from the door;
        // customers_stay_on_their_side_of_the_counter checks that the customer side is found from
        // the door rather than from this facing.
        h.setBlock(REGISTER, Dratavia.CASH_REGISTER.get().defaultBlockState()
                .setValue(CashRegisterBlock.FACING, Direction.NORTH));
        // Both halves share one facing and get their own HALF value below, because setBlock places
        // exactly the state it is given and adds no upper half by itself.
        BlockState door = Blocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.NORTH);
        h.setBlock(DOOR, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        h.setBlock(DOOR.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        // The block entity exists as soon as the register block is set, so it is fetched straight
        // away; setDoor takes the absolute position because the entity works in world coordinates.
        CashRegisterEntity register = (CashRegisterEntity) h.getBlockEntity(REGISTER);
        register.setDoor(h.absolutePos(DOOR));
        // Each id is turned into its index in BarProducts.ALL; an unknown id throws from product,
        // so the test fails during setup.
        for (String id : stock) register.stock.set(product(id));
        // The store is opened directly rather than through the menu, so patrons can be spawned
        // without a button press; tests that want it closed set this back to false.
        register.open = true;
        return register;
    }

    /**
     * Linear search that returns the list index of the product with this id. That index is the key
     * taken by stock.set, the BUTTON_STOCK and BUTTON_SUPPLY offsets, BarProducts.get and
     * BarUpgrades.supplies(). For example, BUTTON_STOCK plus product("rum") is the button that
     * toggles rum. If two products share an id, the first one wins.
     */
    private static int product(String id) {
        for (int i = 0; i < BarProducts.ALL.size(); i++) if (BarProducts.ALL.get(i).id().equals(id)) return i;
        // An id that is not on the menu throws, so a mistyped product name fails the test at once
        // with the id in the message.
        throw new IllegalArgumentException(id);
    }

    /**
     * Spawns the patron through the register, so the register counts it, then moves it to the
     * centre of the given relative block. It also removes what would make the test depend on
     * chance or timing: the entrance walk, standing, and a smoke of its own.
     */
    private static BarPatron customer(GameTestHelper h, CashRegisterEntity register, BlockPos at) {
        BarPatron patron = register.spawnCustomer(h.getLevel());
        BlockPos p = h.absolutePos(at);
        // The 0.5 offsets put the patron in the middle of the block; yaw and pitch both start at
        // 0.
        patron.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0, 0);
        // A patron made by spawnCustomer alone starts out ARRIVING at the door, as
        // customers_come_in_through_the_door_up_to_the_limit checks; this puts it straight into
        // the room at the spot just set.
        patron.skipEntrance();
        patron.setStander(false);
        patron.giveOwnSmoke(0); // deterministic: smoking has its own test
        return patron;
    }

    // --- the menu -------------------------------------------------------------------------------

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void bar_menu_prices_are_realistic(GameTestHelper h) {
        // Every product needs a positive whole price and a real icon item; the per-kind ranges
        // below apply on top of that.
        for (BarProducts.Product p : BarProducts.ALL) {
            h.assertTrue(p.whole() > 0 && p.icon().getItem() != Items.AIR, "Product has no price or item: " + p.id());
            // Spirits are priced both ways: a shot must cost $5 to $12 and the whole bottle at
            // least $30.
            if (p.kind() == BarProducts.Kind.SPIRIT) {
                h.assertTrue(p.shot() >= 5 && p.shot() <= 12 && p.whole() >= 30,
                        "Odd spirit prices: " + p.id());
            }
            // Beers must have no shot price (shots() false) and cost $5 to $9 for the whole
            // serving.
            if (p.kind() == BarProducts.Kind.BEER) {
                h.assertTrue(!p.shots() && p.whole() >= 5 && p.whole() <= 9,
                        "Odd beer price: " + p.id());
            }
            if (p.kind() == BarProducts.Kind.COCKTAIL) {
                h.assertTrue(p.whole() >= 9 && p.whole() <= 16, "Odd cocktail price: " + p.id());
            }
        }
        // The bound is the 27 cells of the register's stock grid, one product per cell.
        h.assertTrue(BarProducts.ALL.size() <= 27, "The stock grid holds 27 products");
        // drinksPerSip must be exactly 1 for tequila, so one sip of a tequila shot counts as one
        // standard drink.
        h.assertTrue(BarProducts.get(product("tequila")).drinksPerSip() == 1,
                "A tequila shot should be one standard drink");
        h.succeed();
    }

    // --- the store ------------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void register_menu_controls_store(GameTestHelper h) {
        // Built with no stock, so the stock buttons below start from an empty set.
        CashRegisterEntity register = bar(h);
        // Closed first, so the open button has something to change.
        register.open = false;
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // The menu is built on the register itself with container id 0, so each button press
        // writes straight through to the entity fields checked afterwards.
        CashRegisterMenu menu = new CashRegisterMenu(0, player.getInventory(), register);
        menu.clickMenuButton(player, CashRegisterEntity.BUTTON_OPEN);
        h.assertTrue(register.open && menu.open(), "Open button did not open the store");
        // Thirty presses are more than enough to reach either bound from the start value; the
        // limit must stay clamped at 20 going up and at 1 going down.
        for (int i = 0; i < 30; i++) menu.clickMenuButton(player, CashRegisterEntity.BUTTON_MORE);
        h.assertTrue(register.capacity == 20, "Customer limit must stop at 20");
        for (int i = 0; i < 30; i++) menu.clickMenuButton(player, CashRegisterEntity.BUTTON_LESS);
        h.assertTrue(register.capacity == 1, "Customer limit must stop at 1");
        // Stock buttons are offset by product index: BUTTON_STOCK plus the index toggles that one
        // product.
        menu.clickMenuButton(player, CashRegisterEntity.BUTTON_STOCK + product("rum"));
        h.assertTrue(menu.stocked(product("rum")) && register.stocked().size() == 1, "Stock toggle did not add rum");
        // BUTTON_ALL must stock every product and BUTTON_NONE clear every one, so stocked() goes
        // from 1 entry to BarProducts.ALL.size() entries and then to none.
        menu.clickMenuButton(player, CashRegisterEntity.BUTTON_ALL);
        h.assertTrue(register.stocked().size() == BarProducts.ALL.size(), "Stock all missed products");
        menu.clickMenuButton(player, CashRegisterEntity.BUTTON_NONE);
        h.assertTrue(register.stocked().isEmpty(), "Clear left products in stock");

        // A single payment of 70,000 is more than twice 32,767, so a till narrowed to 16 bits on
        // its way to the menu could not come back as 70,000.
        register.pay(70_000);
        // Three glass bottles go into the dishes, so collect has items to hand out as well as
        // cash.
        register.returnDish(new ItemStack(Items.GLASS_BOTTLE, 3));
        // The menu must read the till correctly past a short's range
        h.assertTrue(menu.till() == 70_000, "Menu till is wrong past 32767: " + menu.till());
        // Collect must empty the till and the dishes into the player; the cash and bottles are
        // counted first in the inventory and then in the item entities within 3 blocks.
        menu.clickMenuButton(player, CashRegisterEntity.BUTTON_COLLECT);
        int cash = 0, bottles = 0;
        for (ItemStack s : player.getInventory().items) {
            if (s.is(Dratavia.CASH.get())) cash += s.getCount();
            if (s.is(Items.GLASS_BOTTLE)) bottles += s.getCount();
        }
        // What overflowed the pockets is dropped, not lost.
        List<ItemEntity> dropped = h.getLevel().getEntitiesOfClass(
                ItemEntity.class, new AABB(player.blockPosition()).inflate(3));
        for (ItemEntity e : dropped) {
            if (e.getItem().is(Dratavia.CASH.get())) cash += e.getItem().getCount();
            if (e.getItem().is(Items.GLASS_BOTTLE)) bottles += e.getItem().getCount();
        }
        // The combined counts must come to exactly 70,000 cash and 3 bottles, with the till at 0
        // afterwards.
        h.assertTrue(cash == 70_000 && bottles == 3 && register.till == 0, "Collect paid out $" + cash + " and "
                + bottles + " bottles");
        // The dropped stacks are removed so they do not stay in the test area.
        dropped.forEach(Entity::discard);
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void register_links_door_and_seats(GameTestHelper h) {
        // bar already linked the door, so the link is cleared here to show that picking sets it
        // again.
        CashRegisterEntity register = bar(h);
        register.door = null;
        h.setBlock(new BlockPos(3, 1, 8), Blocks.OAK_STAIRS.defaultBlockState()); // a front seat
        h.setBlock(new BlockPos(4, 1, 8), Dratavia.BAR_STOOL.get()); // and a stool
        h.setBlock(new BlockPos(5, 1, 9), Blocks.STONE); // and a mistake

        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // Builds the right-click event the game would post for a click on the top face of a
        // relative block and passes it straight to RegisterLinking.click, so each call is one
        // simulated click.
        Consumer<BlockPos> click = at -> RegisterLinking.click(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, h.absolutePos(at),
                        new BlockHitResult(Vec3.atCenterOf(h.absolutePos(at)), Direction.UP, h.absolutePos(at), false)));

        // start puts the player into door-picking mode for this register; the next click decides
        // what gets linked.
        RegisterLinking.start(player, h.absolutePos(REGISTER), RegisterLinking.Mode.DOOR);
        click.accept(DOOR.above()); // either half of the door links it
        // register.door must hold the lower half's absolute position, even though the click hit
        // the upper half.
        h.assertTrue(h.absolutePos(DOOR).equals(register.door), "Clicking the upper half did not link the door's lower half");
        // doorSides()[0] must be the block south of the door: the register is at z 6 and the door
        // at z 12, so south is the outside.
        BlockPos[] sides = register.doorSides();
        h.assertTrue(sides != null && sides[0].equals(h.absolutePos(DOOR.south())),
                "Customers must appear outside the door, away from the register");

        // In seat mode each click adds the clicked block to register.seats or removes it, and
        // blocks that are not seats are ignored.
        RegisterLinking.start(player, h.absolutePos(REGISTER), RegisterLinking.Mode.SEATS);
        click.accept(new BlockPos(3, 1, 8)); // stairs
        click.accept(new BlockPos(4, 1, 8)); // stool
        click.accept(new BlockPos(5, 1, 9)); // a stone block is no seat
        h.assertTrue(register.seats.size() == 2,
                "Stairs and stool should be seats, stone not: " + register.seats.size());
        click.accept(new BlockPos(4, 1, 8)); // again removes
        h.assertTrue(register.seats.size() == 1, "Clicking a seat again should remove it");

        // While sneaking, a click ends picking: the DrataviaRegisterLink entry disappears from the
        // player's persistent data and the seat count stays at 1.
        player.setShiftKeyDown(true); // sneak-click ends picking without changing a link
        click.accept(new BlockPos(3, 1, 8));
        h.assertTrue(register.seats.size() == 1 && !player.getPersistentData().contains("DrataviaRegisterLink"),
                "Sneak-click should end picking without changing seats");
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void customers_come_in_through_the_door_up_to_the_limit(GameTestHelper h) {
        // With capacity 2, four of the six tries below must be refused.
        CashRegisterEntity register = bar(h, "pale_lager");
        register.capacity = 2;
        // The six tries run with no tick in between, so the limit has to hold at once, before
        // anyone has walked in.
        for (int i = 0; i < 6; i++) register.trySpawn(h.getLevel());
        // Patrons are looked for within 4 blocks of the door, where they should appear.
        List<BarPatron> patrons = h.getLevel().getEntitiesOfClass(BarPatron.class,
                new AABB(h.absolutePos(DOOR)).inflate(4));
        h.assertTrue(patrons.size() == 2 && register.patronCount() == 2, "Customer limit not respected: " + patrons.size());
        // A z greater than the door's z plus 0.9 puts a patron south of the door block, outside
        // the store; ARRIVING means it still has to walk in.
        h.assertTrue(patrons.stream().allMatch(p -> p.getZ() > h.absolutePos(DOOR).getZ() + 0.9
                && p.state() == BarPatron.State.ARRIVING), "Customers did not appear outside the door, walking in");
        // Skins must lie from 0 up to 0xFFFF.
        h.assertTrue(patrons.stream().allMatch(p -> p.skin() >= 0 && p.skin() < 0x10000), "Customer skin out of range");
        register.open = false;
        // With the store closed, trySpawn must return null instead of a patron.
        h.assertTrue(register.trySpawn(h.getLevel()) == null, "A closed store let a customer in");
        patrons.forEach(Entity::discard);
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 60)
    public static void customers_order_from_stock_and_pay_for_bottles(GameTestHelper h) {
        // Only one product is stocked, so chooseOrder has only one valid choice.
        CashRegisterEntity register = bar(h, "pale_lager");
        BarPatron patron = customer(h, register, new BlockPos(6, 1, 7));

        // Twenty draws check that the random choice never picks an unstocked product, or a shot of
        // a beer, which has no shot price.
        for (int i = 0; i < 20; i++) { patron.chooseOrder(register); h.assertTrue(patron.product().id().equals("pale_lager")
                && !patron.wantsShot(), "Ordered something out of stock"); }

        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // serve must return false when the player carries none of the ordered drink, and the
        // patron must stay WAITING.
        h.assertTrue(!patron.serve(player) && patron.state() == BarPatron.State.WAITING,
                "Served a beer the bartender did not have");

        // Drink items are looked up by product id in the WINE map.
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        // A successful serve takes the drink from the player, puts it in the patron's main hand,
        // moves the patron to TO_SEAT and pays the till.
        h.assertTrue(patron.serve(player), "Could not serve the beer");
        h.assertTrue(patron.getMainHandItem().is(Dratavia.WINE.get("pale_lager").get())
                && patron.state() == BarPatron.State.TO_SEAT, "Customer is not holding the beer");
        h.assertTrue(player.getInventory().items.stream().noneMatch(s -> s.is(Dratavia.WINE.get("pale_lager").get())),
                "The beer was not taken from the bartender");
        // The $6 price plus a tip of at most $1 gives the 6 to 7 window.
        h.assertTrue(register.till >= 6 && register.till <= 7, "A pale lager costs $6 plus a small tip, till: "
                + register.till);
        patron.discard();
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 120)
    public static void shot_orders_take_a_poured_glass(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "tequila");
        BarPatron patron = customer(h, register, new BlockPos(6, 1, 7));
        // The true flag asks for a shot rather than the whole bottle.
        patron.setOrder(product("tequila"), true);

        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // For a shot order serve succeeds with empty pockets, and the patron waits in AWAIT_SHOT
        // for a poured glass nearby.
        h.assertTrue(patron.serve(player) && patron.state() == BarPatron.State.AWAIT_SHOT,
                "Shot order should wait for a poured glass");
        // A wrong spirit and the right one: the customer takes only the tequila.
        h.setBlock(new BlockPos(7, 1, 8), Blocks.SPRUCE_PLANKS);
        // The planks at y 1 are bar tops for two placed shot glasses: vodka at x 5 and tequila at
        // x 7, each one block from the patron at (6,1,7).
        h.setBlock(new BlockPos(5, 1, 8), Blocks.SPRUCE_PLANKS);
        h.setBlock(new BlockPos(5, 2, 8), Dratavia.PLACED_SHOT_GLASS.get());
        h.setBlock(new BlockPos(7, 2, 8), Dratavia.PLACED_SHOT_GLASS.get());
        ((ShotGlassEntity) h.getBlockEntity(new BlockPos(5, 2, 8)))
                .glass = ShotGlassItem.pour(new ItemStack(Dratavia.WINE.get("vodka").get()));
        ((ShotGlassEntity) h.getBlockEntity(new BlockPos(7, 2, 8)))
                .glass = ShotGlassItem.pour(new ItemStack(Dratavia.WINE.get("tequila").get()));

        // The block below is run again each tick until every assertion passes, or the 120-tick
        // timeout fails the test.
        h.succeedWhen(() -> {
            h.assertTrue(ShotGlassItem.type(patron.getMainHandItem()).equals("tequila"),
                    "Customer has not taken the tequila shot");
            // The tequila glass block must be gone once the patron takes the shot, while the vodka
            // glass stays where it is.
            h.assertBlockNotPresent(Dratavia.PLACED_SHOT_GLASS.get(), new BlockPos(7, 2, 8));
            h.assertBlockPresent(Dratavia.PLACED_SHOT_GLASS.get(), new BlockPos(5, 2, 8));
            // At least $8: drinks_can_be_handed_straight_over sees the till go from 12 to 20 when
            // a tequila shot is handed over.
            h.assertTrue(register.till >= 8, "Shot was not paid for");
            // The discard runs only on the pass where all the assertions above held.
            patron.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 300)
    public static void served_customers_sit_on_linked_stairs(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "mead");
        // A south-facing stair, made a seat with toggleSeat directly instead of by click picking.
        h.setBlock(new BlockPos(2, 1, 9), Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
        register.toggleSeat(h.absolutePos(new BlockPos(2, 1, 9)));

        BarPatron patron = customer(h, register, new BlockPos(6, 1, 7));
        patron.setOrder(product("mead"), false);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("mead").get()));
        // After being served, the patron walks to the linked stair on its own; succeedWhen keeps
        // checking until it rides a SeatEntity there.
        h.assertTrue(patron.serve(player), "Could not serve the mead");

        h.succeedWhen(() -> {
            // The message prints state, position, seat, target and navigation status, so a timeout
            // shows where the walk stopped.
            h.assertTrue(patron.getVehicle() instanceof SeatEntity, "Customer did not sit down: "
                    + patron.state() + " at " + patron.blockPosition() + " seat " + patron.seat()
                    + " target " + h.absolutePos(new BlockPos(2, 1, 9))
                    + " nav done " + patron.getNavigation().isDone());
            h.assertTrue(patron.getVehicle().blockPosition().equals(h.absolutePos(new BlockPos(2, 1, 9))),
                    "Customer sat in the wrong place");
            // ENJOYING is the state a seated patron drinks in.
            h.assertTrue(patron.state() == BarPatron.State.ENJOYING, "Seated customer is not drinking");
            // Every seated test dismounts the patron before discarding it.
            patron.stopRiding();
            patron.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 1200)
    public static void customers_drink_and_leave_through_the_door(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_ale");
        BarPatron patron = customer(h, register, new BlockPos(6, 1, 7));
        patron.setOrder(product("pale_ale"), false);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_ale").get()));
        patron.serve(player);
        // With one sip left, the test covers only the end of the visit: the last sip, returning
        // the mug and going home.
        patron.setSipsLeft(1); // the last sip
        // A known starting drunk level of 40, so the check below can see the last sip raise it.
        patron.setDrunk(40);

        h.succeedWhen(() -> {
            h.assertTrue(patron.drunk() > 40, "Sipping did not make the customer drunker");
            // The empty mug may end up in either of two places: in the register's dishes, or as a
            // placed bottle block within 8 blocks of the register.
            h.assertTrue(register.dishes.stream().anyMatch(s -> s.is(Dratavia.BEER_MUG.get()))
                    || h.getLevel().getBlockStates(new AABB(h.absolutePos(REGISTER)).inflate(8))
                            .anyMatch(s -> s.is(Dratavia.PLACED_BOTTLE.get())),
                    "The empty mug was not handed back or left on the bar");
            // isRemoved is the sign that the patron has walked out of the door and been taken
            // away.
            h.assertTrue(patron.isRemoved(), "Customer did not leave through the door: " + patron.state() + " at "
                    + patron.blockPosition());
            // The door must be closed again after the patron goes through it.
            h.assertTrue(!h.getBlockState(DOOR).getValue(DoorBlock.OPEN), "The customer left the door open");
        });
    }

    @GameTest(template = "bar", timeoutTicks = 500)
    public static void closing_the_store_sends_waiting_customers_home(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "vodka");
        // Placed by the helper, so this patron is past the entrance and waiting when the store
        // closes.
        BarPatron patron = customer(h, register, new BlockPos(6, 1, 8));
        // Spawned without the helper, so this one is still arriving from the door.
        BarPatron arriving = register.spawnCustomer(h.getLevel());
        // The store closes before the first tick, so both patrons see it closed on their next
        // update.
        register.open = false;

        h.succeedWhen(() -> {
            h.assertTrue(patron.state() == BarPatron.State.LEAVING, "Waiting customer stayed after closing");
            h.assertTrue(arriving.state() == BarPatron.State.LEAVING, "An arriving customer came in after closing");
            patron.discard();
            arriving.discard();
        });
    }

    // --- trouble --------------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 400)
    public static void drunk_customers_brawl_and_break_it_up(GameTestHelper h) {
        // Only whiskey is stocked, for the shot orders set below.
        CashRegisterEntity register = bar(h, "whiskey");
        // The two patrons stand four blocks apart, at x 4 and x 8 on z 9.
        BarPatron a = customer(h, register, new BlockPos(4, 1, 9));
        BarPatron b = customer(h, register, new BlockPos(8, 1, 9));
        for (BarPatron p : new BarPatron[] {a, b}) {
            // Both get drunk level 7; the fight itself is started directly below rather than
            // waiting for one to break out.
            p.setDrunk(7);
            p.setOrder(product("whiskey"), true);
        }
        // startFight must put both into FIGHTING at once, and each must say something.
        register.startFight(a, b);
        h.assertTrue(a.state() == BarPatron.State.FIGHTING && b.state() == BarPatron.State.FIGHTING,
                "The brawl did not start");
        h.assertTrue(!a.speech().isEmpty() && !b.speech().isEmpty(), "Brawlers should shout at each other");

        // Each side scores 1 if it is LEAVING or removed and 0 otherwise, and the scores must
        // differ: 1 and 0 passes, while 0 and 0 or 1 and 1 fails.
        h.succeedWhen(() -> {
            h.assertTrue(a.state() != BarPatron.State.FIGHTING && b.state() != BarPatron.State.FIGHTING,
                    "The brawl never ended");
            // Exactly one of them storms off.
            h.assertTrue((a.state() == BarPatron.State.LEAVING || a.isRemoved() ? 1 : 0)
                    != (b.state() == BarPatron.State.LEAVING || b.isRemoved() ? 1 : 0),
                    "Exactly one brawler should storm off");
            // Only a's health is checked; a removed patron counts as having left, not as killed.
            h.assertTrue(a.isRemoved() || a.getHealth() > 0, "A brawl killed a customer");
            a.discard();
            b.discard();
        });
    }

    // --- furniture ------------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void seat_clicks_count_once_per_click(GameTestHelper h) {
        // No stock is needed; only the seat list is checked.
        CashRegisterEntity register = bar(h);
        h.setBlock(new BlockPos(3, 1, 8), Blocks.OAK_STAIRS.defaultBlockState());
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        RegisterLinking.start(player, h.absolutePos(REGISTER), RegisterLinking.Mode.SEATS);
        BlockPos pos = h.absolutePos(new BlockPos(3, 1, 8));
        // One hit result is shared by both events, as it would be for a single click on the
        // stair's top face.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The event can fire for both hands of one click: two firings, one click.
        RegisterLinking.click(new PlayerInteractEvent.RightClickBlock(
                player, InteractionHand.MAIN_HAND, pos, hit));
        // If the off-hand event also counted, it would toggle the stair off again and leave no
        // seats.
        RegisterLinking.click(new PlayerInteractEvent.RightClickBlock(
                player, InteractionHand.OFF_HAND, pos, hit));
        h.assertTrue(register.seats.size() == 1, "Stairs were added and removed again by one click");
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 60)
    public static void stool_customers_face_the_counter_at_player_height(GameTestHelper h) {
        CashRegisterEntity register = bar(h);
        h.setBlock(new BlockPos(5, 1, 6), Blocks.SPRUCE_PLANKS); // the counter at z=6
        // The stool faces east, across the counter, so a north-facing rider shows that the
        // direction comes from the counter rather than the stool.
        h.setBlock(new BlockPos(5, 1, 7), Dratavia.BAR_STOOL.get().defaultBlockState()
                .setValue(SeatBlock.FACING, Direction.EAST));
        BarPatron patron = customer(h, register, new BlockPos(5, 1, 8));
        // SeatEntity.sit takes the seat's absolute position, the rider and the register's
        // position, and returns whether the patron was seated.
        h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(new BlockPos(5, 1, 7)),
                patron, h.absolutePos(REGISTER)), "Customer could not sit on the stool");
        // The seat turns to the counter, whatever way the stool itself faces
        h.assertTrue(Direction.fromYRot(patron.getVehicle().getYRot()) == Direction.NORTH,
                "Stool customer faces " + Direction.fromYRot(patron.getVehicle().getYRot()));
        // positionRider is called directly so the rider's height is set now rather than on a later
        // tick.
        patron.getVehicle().positionRider(patron);
        // The height a player would sit at on the same stool
        double expected = h.absolutePos(new BlockPos(5, 1, 7)).getY() + 0.9375 - 0.25 - 0.35;
        // Worked value: with the stool at absolute y Y, expected is Y + 0.9375 − 0.25 − 0.35 = Y +
        // 0.3375, and the rider may be off by less than 0.01.
        h.assertTrue(Math.abs(patron.getY() - expected) < 0.01,
                "Customer sits at " + patron.getY() + ", a player would sit at " + expected);
        patron.stopRiding();
        patron.discard();
        h.succeed();
    }

    // --- the crowd ------------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void customers_arrive_in_groups(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        // Capacity 10 leaves room for a group of three.
        register.capacity = 10;
        // spawnGroup returns the members it made; all of them must carry the first member's group
        // id.
        List<BarPatron> group = register.spawnGroup(h.getLevel(), 3);
        h.assertTrue(group.size() == 3 && group.stream().allMatch(p -> p.group().equals(group.get(0).group())),
                "A group should share one group id");
        h.assertTrue(register.patronCount() == 3, "Group not tracked by the register");
        // A patron from spawnCustomer gets a group id of its own.
        BarPatron solo = register.spawnCustomer(h.getLevel());
        h.assertTrue(!solo.group().equals(group.get(0).group()), "A lone customer joined someone else's group");
        group.forEach(Entity::discard);
        solo.discard();
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 60)
    public static void drinks_can_be_handed_straight_over(GameTestHelper h) {
        // Both products are stocked, so each hand-over below matches an order.
        CashRegisterEntity register = bar(h, "margarita", "tequila");

        BarPatron patron = customer(h, register, new BlockPos(6, 1, 7));
        patron.setOrder(product("margarita"), false);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // The drink goes in the player's main hand rather than the inventory, because interact
        // works with the held item.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.MARGARITA.get()));
        // Handing over the held drink must serve it: the patron takes it, the player's hand is
        // emptied and the price goes into the till.
        patron.interact(player, InteractionHand.MAIN_HAND);
        // The till must be exactly 12, the margarita's price with nothing on top.
        h.assertTrue(patron.getMainHandItem().is(Dratavia.MARGARITA.get()) && player.getMainHandItem().isEmpty()
                && register.till == 12, "Handing over the margarita did not serve it");

        // ... and likewise a poured shot glass
        BarPatron second = customer(h, register, new BlockPos(5, 1, 8));
        second.setOrder(product("tequila"), true);
        // ShotGlassItem.pour turns a tequila bottle stack into a poured shot glass item.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                ShotGlassItem.pour(new ItemStack(Dratavia.WINE.get("tequila").get())));
        second.interact(player, InteractionHand.MAIN_HAND);
        // The till goes from 12 to 20, so handing over the shot adds exactly $8.
        h.assertTrue(ShotGlassItem.type(second.getMainHandItem()).equals("tequila") && register.till == 20,
                "Handing over the poured shot did not serve it");
        patron.discard();
        second.discard();
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 200)
    public static void seated_customers_order_the_next_round_from_their_seat(GameTestHelper h) {
        // A customer drinking at their seat orders the next round from there rather than getting up
        CashRegisterEntity register = bar(h, "pale_lager");
        // A south-facing stair, made a seat so the patron can be seated on it directly.
        h.setBlock(new BlockPos(3, 1, 9), Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH));
        register.toggleSeat(h.absolutePos(new BlockPos(3, 1, 9)));

        BarPatron patron = customer(h, register, new BlockPos(3, 1, 8));
        // The patron is seated by hand instead of walking there.
        h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(new BlockPos(3, 1, 9)), patron, h.absolutePos(REGISTER)),
                "Could not seat the customer");
        patron.setOrder(product("pale_lager"), false);
        // Marks the order as already placed, as every hand-seated test does before serving.
        patron.markOrdered();

        // Served right where they sit
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        // Served at the seat, the patron must go straight to ENJOYING and stay seated, not move to
        // TO_SEAT.
        h.assertTrue(patron.serve(player) && patron.state() == BarPatron.State.ENJOYING,
                "A seated customer served at their seat should keep drinking there");

        // After the last sip and lingering, they call for the next round without standing up
        patron.setSipsLeft(1);
        // Ten ticks let the served patron settle; endLinger(true) then cuts the lingering short,
        // and five more ticks give it time to call for the next round.
        h.runAfterDelay(10, () -> {
            patron.endLinger(true);
            h.runAfterDelay(5, () -> {
                // WAITING while still riding means the patron ordered from the seat without
                // getting up.
                h.assertTrue(patron.state() == BarPatron.State.WAITING && patron.isPassenger(),
                        "Customer should order again without getting up: " + patron.state()
                        + " seated " + patron.isPassenger());
                h.assertTrue(patron.product() != null && !patron.speech().isEmpty(),
                        "Customer did not call for the next round");
                patron.stopRiding();
                patron.discard();
                h.succeed();
            });
        });
    }

    @GameTest(template = "bar", timeoutTicks = 300)
    public static void customers_stay_on_their_side_of_the_counter(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "vodka");
        // The register may face anywhere: only the door tells the customer's side of the bar
        BlockPos reg = h.absolutePos(REGISTER), door = h.absolutePos(DOOR);
        Direction toDoor = Direction.getNearest(door.getX() - reg.getX(), 0.0F, door.getZ() - reg.getZ());
        h.getLevel().setBlock(reg, Dratavia.CASH_REGISTER.get().defaultBlockState()
                .setValue(CashRegisterBlock.FACING, toDoor), 3);
        register = (CashRegisterEntity) h.getLevel().getBlockEntity(reg);
        register.setDoor(door);
        register.stock.set(product("vodka"));
        register.open = true;
        h.assertTrue(register.customerSide() == toDoor, "Customer side should be the door's side (" + toDoor
                + "), not taken from the register's facing: " + register.customerSide());
        // front() must be the ordering spot one block toward the door and one below the register,
        // (6,1,7) in relative terms; the message prints standable and the blocks around that spot
        // to explain a failure.
        h.assertTrue(register.front().equals(reg.relative(toDoor).below()), "Ordering spot on the wrong side: "
                + register.front() + " register " + reg + " standable(expected)="
                + register.standable(reg.relative(toDoor).below()) + " at="
                + h.getLevel().getBlockState(reg.relative(toDoor).below()) + " above="
                + h.getLevel().getBlockState(reg.relative(toDoor)) + " below="
                + h.getLevel().getBlockState(reg.relative(toDoor).below(2)));
        // Two blocks behind the register is the bartender's side; two in front is not
        BlockPos behind = reg.relative(toDoor.getOpposite(), 2).below();
        // Two blocks on the far side, (6,1,4), counts as behind the counter; two blocks toward the
        // door, (6,1,8), does not.
        h.assertTrue(register.behindCounter(behind) && !register.behindCounter(reg.relative(toDoor, 2).below()),
                "Behind-the-bar area is wrong");

        // A customer put behind the bar must leave it
        BarPatron patron = customer(h, register, h.relativePos(behind));
        // The patron is placed behind the bar via relativePos, because the helper takes relative
        // positions; behindTheBar is then checked each tick until the patron has walked out.
        h.succeedWhen(() -> {
            h.assertTrue(!patron.behindTheBar(), "Customer stayed behind the bar at " + patron.blockPosition());
            patron.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 600)
    public static void friends_hold_real_conversations(GameTestHelper h) {
        // Two friends drinking side by side talk with each other.
        CashRegisterEntity register = bar(h, "pale_lager");
        // Two stairs side by side at x 4 and x 5, both made seats.
        h.setBlock(new BlockPos(4, 1, 9), Blocks.OAK_STAIRS.defaultBlockState());
        h.setBlock(new BlockPos(5, 1, 9), Blocks.OAK_STAIRS.defaultBlockState());
        register.toggleSeat(h.absolutePos(new BlockPos(4, 1, 9)));
        register.toggleSeat(h.absolutePos(new BlockPos(5, 1, 9)));

        BarPatron a = customer(h, register, new BlockPos(4, 1, 8));
        BarPatron b = customer(h, register, new BlockPos(5, 1, 8));
        // joinGroup puts b in a's group, so the pair drink as friends rather than strangers.
        b.joinGroup(a);
        for (BarPatron p : new BarPatron[] {a, b}) {
            h.assertTrue(SeatEntity.sit(h.getLevel(), p == a ? h.absolutePos(new BlockPos(4, 1, 9))
                    : h.absolutePos(new BlockPos(5, 1, 9)), p, h.absolutePos(REGISTER)), "Could not seat a customer");
            p.setOrder(product("pale_lager"), false);
            p.markOrdered();
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
            p.serve(player);
            // Ten sips keep both seated long enough to talk.
            p.setSipsLeft(10);
            p.chatNow(); // due to speak now
        }
        // Watch them talk for a while: both should say something, and they should not be repeating
        // themselves forever
        HashMap<BarPatron, Set<String>> said = new HashMap<>();
        HashSet<BarTalk.Emote> emotes = new HashSet<>();
        // Every two ticks from tick 1 to 579, each patron's current line is stored in its own set
        // of distinct strings, and every emote is recorded, NONE included.
        for (int i = 1; i < 580; i += 2) h.runAtTickTime(i, () -> {
            for (BarPatron p : new BarPatron[] {a, b}) {
                if (!p.speech().isEmpty()) said.computeIfAbsent(p, k -> new HashSet<>()).add(p.speech());
                emotes.add(p.emote());
            }
        });
        // The verdict comes at tick 590, after the last sample and inside the 600-tick timeout.
        h.runAtTickTime(590, () -> {
            h.assertTrue(said.containsKey(a) && said.containsKey(b),
                    "Both friends should talk: " + said);
            // Lines are counted as distinct strings per patron and then summed: two different
            // lines from a and one from b make 3, enough to pass.
            int lines = said.values().stream().mapToInt(Set::size).sum();
            h.assertTrue(lines >= 3, "A conversation should go back and forth (at least three lines): " + said);
            // NONE is dropped, so at least one real emote must have been seen.
            emotes.remove(BarTalk.Emote.NONE);
            h.assertTrue(!emotes.isEmpty(), "Talking should come with body language");
            a.stopRiding(); b.stopRiding(); a.discard(); b.discard();
            h.succeed();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 400)
    public static void customers_climb_onto_raised_stools_and_order_from_them(GameTestHelper h) {
        // A customer climbs onto a raised stool and, once seated, orders from it
        CashRegisterEntity register = bar(h, "pale_lager");
        // The fence holds up the stair above it, one block off the floor.
        h.setBlock(new BlockPos(3, 1, 9), Blocks.OAK_FENCE);
        h.setBlock(new BlockPos(3, 2, 9), Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF, Half.TOP));
        // an upside-down stair on a fence post is a raised stool
        BlockPos seat = h.absolutePos(new BlockPos(3, 2, 9));
        // toggleSeat must accept the upside-down stair one block up as a seat.
        register.toggleSeat(seat);
        h.assertTrue(register.seats.size() == 1, "An upside-down stair should count as a seat");

        // The patron starts at (6,1,10) with no order; it must find the raised seat and climb onto
        // it by itself.
        BarPatron patron = customer(h, register, new BlockPos(6, 1, 10));
        h.succeedWhen(() -> {
            h.assertTrue(patron.getVehicle() instanceof SeatEntity
                    && patron.getVehicle().blockPosition().equals(seat),
                    "Customer did not climb onto the raised stool: at " + patron.blockPosition()
                    + " seat " + patron.seat());
            // unserved and not queuing means the patron waits to order at its seat rather than in
            // the register's queue.
            h.assertTrue(patron.state() == BarPatron.State.WAITING && patron.unserved() && !patron.queuing(),
                    "A seated customer should order from the seat, not queue at the register");
            patron.stopRiding();
            patron.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 1200)
    public static void tips_go_in_the_till_not_on_the_bar(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_ale");
        // Four patrons side by side at x 4 to 7 on z 7, each served and left with one sip.
        for (int i = 0; i < 4; i++) {
            BarPatron patron = customer(h, register, new BlockPos(4 + i, 1, 7));
            patron.setOrder(product("pale_ale"), false);
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_ale").get()));
            patron.serve(player);
            patron.setSipsLeft(1);
        }
        h.succeedWhen(() -> {
            // Patrons and dropped cash are both looked for within 12 blocks of the register.
            List<BarPatron> patrons = h.getLevel().getEntitiesOfClass(BarPatron.class,
                    new AABB(h.absolutePos(REGISTER)).inflate(12));
            h.assertTrue(patrons.stream().noneMatch(p -> p.sipsLeft() > 0), "Still drinking");
            // Tips are paid into the till, never dropped as cash items
            List<ItemEntity> cash = h.getLevel().getEntitiesOfClass(
                    ItemEntity.class, new AABB(
                        h.absolutePos(REGISTER)).inflate(12), e -> e.getItem().is(Dratavia.CASH.get()));
            h.assertTrue(cash.isEmpty(), "Tips were dropped as items");
            // The till must hold at least four whole prices; tips may push it higher.
            h.assertTrue(register.till >= 4 * BarProducts.get(product("pale_ale")).price(false),
                    "Four beers should be paid for: " + register.till);
            patrons.forEach(Entity::discard);
        });
    }

    // --- atmosphere -----------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 600)
    public static void smokers_rest_their_smoke_in_a_cigar_holder(GameTestHelper h) {
        // A smoker rests the lit cigarette in a nearby cigar holder and picks it up again for a puff
        CashRegisterEntity register = bar(h, "cigarette_pack");
        // A plank at (3,1,8) holds the cigar holder above it.
        h.setBlock(new BlockPos(3, 1, 8), Blocks.SPRUCE_PLANKS);
        h.setBlock(new BlockPos(3, 2, 8), Dratavia.CIGAR_HOLDER.get());
        // a stool right by the holder
        h.setBlock(new BlockPos(3, 1, 9), Dratavia.BAR_STOOL.get());
        // The stool at (3,1,9) is right next to the holder.
        register.toggleSeat(h.absolutePos(new BlockPos(3, 1, 9)));

        BarPatron patron = customer(h, register, new BlockPos(3, 1, 10));
        h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(new BlockPos(3, 1, 9)), patron,
                h.absolutePos(REGISTER)), "Could not seat the smoker");
        patron.setOrder(product("cigarette_pack"), false);
        patron.markOrdered();

        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // instabuild is switched on for this player; unlike the drink tests, no cigarette pack is
        // put in its inventory before serve.
        player.getAbilities().instabuild = true;
        // The cigarette pack order must reach the patron's hand as a CigarItem.
        h.assertTrue(patron.serve(player) && patron.getMainHandItem().getItem() instanceof CigarItem,
                "Smoker was not handed a cigarette");
        // Six sips keep the smoker seated through the sampling window.
        patron.setSipsLeft(6);

        CigarHolderEntity holder = (CigarHolderEntity) h.getBlockEntity(new BlockPos(3, 2, 8));
        boolean[] rested = new boolean[1];
        boolean[] puffedAgain = new boolean[1];
        // On each tick from 1 to 559: a lit cigar in the holder with the patron's hand empty sets
        // rested; once rested is set, a cigar back in the hand sets puffedAgain.
        for (int i = 1; i < 560; i++) h.runAtTickTime(i, () -> {
            if (CigarItem.lit(holder.cigar) && patron.getMainHandItem().isEmpty()) rested[0] = true;
            else if (rested[0] && patron.getMainHandItem().getItem() instanceof CigarItem) {
                puffedAgain[0] = true;
            }
        });
        // The verdict comes at tick 580, after the last sample.
        h.runAtTickTime(580, () -> {
            h.assertTrue(rested[0], "The lit cigarette was never rested in the holder");
            h.assertTrue(puffedAgain[0], "The smoker never picked it back up for a puff");
            patron.stopRiding();
            patron.discard();
            h.succeed();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 500)
    public static void bar_events_put_on_a_show_for_the_room(GameTestHelper h) {
        // An arm wrestle between two neighbours, with the rest of the room cheering them on
        CashRegisterEntity register = bar(h, "pale_lager");
        // Two neighbours side by side and a third further along
        BlockPos[] seats = {new BlockPos(4, 1, 9), new BlockPos(5, 1, 9), new BlockPos(9, 1, 9)};
        BarPatron[] cast = new BarPatron[3];
        // Seats at x 4 and x 5 are neighbours on z 9; the third at x 9 is four blocks further
        // along.
        for (int i = 0; i < 3; i++) {
            h.setBlock(seats[i], Blocks.OAK_STAIRS.defaultBlockState());
            register.toggleSeat(h.absolutePos(seats[i]));
            // Each patron starts one block north of its stair before being seated.
            cast[i] = customer(h, register, seats[i].north());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(seats[i]), cast[i],
                    h.absolutePos(REGISTER)), "Could not seat a customer");
            cast[i].setOrder(product("pale_lager"), false);
            cast[i].markOrdered();
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
            cast[i].serve(player);
            cast[i].setSipsLeft(10); // plenty left to drink
        }
        // EVENTS.get(0) is started from cast[0]; it must draw in the neighbour at x 5 and leave
        // the patron at x 9 out.
        h.assertTrue(cast[0].startEvent(BarTalk.EVENTS.get(0)), "The arm wrestle did not start");
        h.assertTrue(cast[0].talking() && cast[1].talking() && !cast[2].talking(),
                "The two neighbours should wrestle; the third watches");

        HashSet<BarPatron> wrestled = new HashSet<>();
        boolean[] shouted = new boolean[1];
        // On each tick from 1 to 439, a wrestler counts once it shows ARM_WRESTLE, and any speech
        // from the third patron counts as cheering.
        for (int i = 1; i < 440; i++) h.runAtTickTime(i, () -> {
            for (int k = 0; k < 2; k++) {
                if (cast[k].emote() == BarTalk.Emote.ARM_WRESTLE) wrestled.add(cast[k]);
            }
            if (!cast[2].speech().isEmpty()) shouted[0] = true;
        });
        h.runAtTickTime(450, () -> {
            h.assertTrue(wrestled.size() == 2, "Both should arm wrestle: " + wrestled.size());
            h.assertTrue(shouted[0], "The crowd should cheer them on");
            for (BarPatron p : cast) { p.stopRiding(); p.discard(); }
            h.succeed();
        });
    }

    // --- seats ----------------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void stair_stools_side_by_side_face_the_bar(GameTestHelper h) {
        // Stair stools in a row along the counter seat customers facing the bar, body turned with the seat
        CashRegisterEntity register = bar(h);
        // The counter runs east-west along z=6; the stools stand at z=7, all facing north
        for (int x = 3; x <= 5; x++) h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
        // Every stair here faces north, toward the counter at z 6.
        BlockState stair = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH);
        h.setBlock(new BlockPos(4, 1, 7), stair);
        h.setBlock(new BlockPos(5, 1, 7), stair);
        // And a raised stool: an upside-down stair on a fence, with the counter raised beside it
        h.setBlock(new BlockPos(3, 1, 7), Blocks.OAK_FENCE);
        // The raised stool is an upside-down stair (HALF TOP) on the fence, with the counter
        // beside it raised to y 2 to match.
        h.setBlock(new BlockPos(3, 2, 7), stair.setValue(StairBlock.HALF, Half.TOP));
        h.setBlock(new BlockPos(3, 2, 6), Blocks.SPRUCE_PLANKS);

        for (BlockPos pos : new BlockPos[] {new BlockPos(4, 1, 7), new BlockPos(5, 1, 7),
                                            new BlockPos(3, 2, 7)}) {
            // Each patron starts one block south of its stool, at y 1.
            BarPatron patron = customer(h, register, new BlockPos(pos.getX(), 1, 8));
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(pos), patron, h.absolutePos(REGISTER)),
                    "Could not sit at " + pos);
            // positionRider is called directly so yBodyRot is set before it is compared.
            patron.getVehicle().positionRider(patron);
            Direction facing = Direction.fromYRot(patron.getVehicle().getYRot());
            h.assertTrue(facing == Direction.NORTH, "Customer at " + pos + " faces " + facing
                    + ", not the bar");
            // wrapDegrees folds the difference into the range −180 to 180, so a body at 359.5 and
            // a seat at 0 give −0.5 and pass.
            h.assertTrue(Math.abs(Mth.wrapDegrees(patron.yBodyRot
                    - patron.getVehicle().getYRot())) < 1,
                    "Body not turned with the seat at " + pos);
            patron.stopRiding();
            patron.discard();
        }
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void stair_stools_face_the_bar_at_any_height(GameTestHelper h) {
        // Stair seats face the bar wherever they stand: raised on a fence, out in the room, or with
        // their own stair facing turned sideways
        CashRegisterEntity register = bar(h);
        Direction N = Direction.NORTH, E = Direction.EAST;
        BlockState stair = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, N);
        h.setBlock(new BlockPos(3, 1, 6), Blocks.SPRUCE_PLANKS); // the counter in front of the seat
        h.setBlock(new BlockPos(3, 1, 7), Blocks.OAK_FENCE); // a support under it
        h.setBlock(new BlockPos(3, 2, 7), stair); // a stair on top of the support
        h.setBlock(new BlockPos(7, 1, 9), stair); // out in the room
        // An upside-down stair serves as the counter at (10,1,6), directly north of the
        // east-facing stair.
        h.setBlock(new BlockPos(10, 1, 6), Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.HALF,
                Half.TOP)); // an upside-down stair as the counter
        h.setBlock(new BlockPos(10, 1, 7), stair.setValue(StairBlock.FACING, E)); // facing east

        for (BlockPos pos : new BlockPos[] {new BlockPos(3, 2, 7), new BlockPos(7, 1, 9),
                                            new BlockPos(10, 1, 7)}) {
            // Each stair is made a seat before sitting on it, unlike the side-by-side test, which
            // sits without registering.
            register.toggleSeat(h.absolutePos(pos));
            // Each patron starts at z 10, one or more blocks south of its seat.
            BarPatron patron = customer(h, register, new BlockPos(pos.getX(), 1, 10));
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(pos), patron, h.absolutePos(REGISTER)),
                    "Could not sit at " + pos);
            Direction facing = Direction.fromYRot(patron.getVehicle().getYRot());
            // All three must face north, whatever stands in front of them and whichever way the
            // stair itself faces.
            h.assertTrue(facing == N, "Customer at " + pos + " faces " + facing + ", not the bar");
            patron.stopRiding();
            patron.discard();
        }
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 700)
    public static void a_full_row_of_fence_post_stools_fills_up(GameTestHelper h) {
        // A raised row of stair stools on fence posts fills up, every customer facing the counter
        CashRegisterEntity register = bar(h, "pale_lager");
        Direction S = Direction.SOUTH;
        // The row: a two-high counter, five dark-oak stair stools on fence posts in front of it
        ArrayList<BlockPos> stools = new ArrayList<>();
        // For x 1 to 5: a two-high plank counter at z 6, a fence at z 7 and a south-facing dark
        // oak stair on top at y 2, so each stair's own facing points away from the counter.
        for (int x = 1; x <= 5; x++) {
            h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
            h.setBlock(new BlockPos(x, 2, 6), Blocks.SPRUCE_PLANKS);
            h.setBlock(new BlockPos(x, 1, 7), Blocks.OAK_FENCE);
            h.setBlock(new BlockPos(x, 2, 7), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, S));
            stools.add(new BlockPos(x, 2, 7));
        }
        // A sixth seat: a stair east of a carpeted counter block, which must face west to it
        h.setBlock(new BlockPos(9, 1, 9), Blocks.SPRUCE_PLANKS);
        // The sixth seat's counter is a plank at (9,1,9) topped with white carpet, to the west of
        // the stair at (10,1,9).
        h.setBlock(new BlockPos(9, 2, 9), Blocks.WHITE_CARPET);
        h.setBlock(new BlockPos(10, 1, 9), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.EAST));
        // Open trapdoors on either side of that stair
        for (int z : new int[] {8, 10}) h.setBlock(new BlockPos(10, 1, z),
                Blocks.OAK_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.OPEN, true)
                        .setValue(TrapDoorBlock.FACING, z == 8 ? Direction.NORTH : S));
        // All five row stools and the sixth stair are made seats.
        for (BlockPos s : stools) register.toggleSeat(h.absolutePos(s));
        register.toggleSeat(h.absolutePos(new BlockPos(10, 1, 9)));

        ArrayList<BarPatron> patrons = new ArrayList<>();
        // Six customers for six seats
        BlockPos[] starts = {new BlockPos(1, 1, 10), new BlockPos(2, 1, 11), new BlockPos(3, 1, 10),
                             new BlockPos(4, 1, 11), new BlockPos(5, 1, 10), new BlockPos(11, 1, 11)};
        // Six patrons, one per seat: five start south of the row and one starts at (11,1,11), near
        // the sixth seat.
        for (BlockPos start : starts) {
            BarPatron patron = customer(h, register, start);
            patron.setOrder(product("pale_lager"), false);
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
            patron.serve(player);
            patron.setSipsLeft(40); // a slow pint: the row must still be full when everyone has a drink
            patrons.add(patron);
        }
        // Checked each tick: every patron must be seated, the row stools must face NORTH toward
        // the counter, and only the stair at (10,1,9) must face WEST.
        h.succeedWhen(() -> {
            for (BarPatron patron : patrons) {
                h.assertTrue(patron.getVehicle() instanceof SeatEntity, "Customer did not get a seat: at "
                        + patron.blockPosition() + " seat " + patron.seat() + " state " + patron.state());
                BlockPos seat = patron.getVehicle().blockPosition();
                Direction facing = Direction.fromYRot(patron.getVehicle().getYRot());
                Direction expected = seat.equals(h.absolutePos(new BlockPos(10, 1, 9)))
                        ? Direction.WEST : Direction.NORTH;
                h.assertTrue(facing == expected, "Customer at " + seat + " faces " + facing + ", expected " + expected);
            }
            for (BarPatron patron : patrons) {
                patron.stopRiding();
                patron.discard();
            }
        });
    }

    @GameTest(template = "bar", timeoutTicks = 900)
    public static void customers_walk_round_the_bar_to_a_free_seat(GameTestHelper h) {
        // The only seat is on the far side of a long counter; the customer walks round to it
        CashRegisterEntity register = bar(h, "pale_lager");
        // A long two-high counter between the customer and the seat
        for (int x = 0; x <= 11; x++) {
            // For x 0 to 11, a two-high plank wall at z 8; the floor runs to x 12, so the only way
            // from z 10 to the seat at z 6 is round the wall's east end.
            h.setBlock(new BlockPos(x, 1, 8), Blocks.SPRUCE_PLANKS);
            h.setBlock(new BlockPos(x, 2, 8), Blocks.SPRUCE_PLANKS);
        }
        h.setBlock(new BlockPos(2, 1, 6), Blocks.OAK_STAIRS.defaultBlockState());
        register.toggleSeat(h.absolutePos(new BlockPos(2, 1, 6)));

        // The patron starts at (1,1,10), on the opposite side of the wall from the seat at
        // (2,1,6).
        BarPatron patron = customer(h, register, new BlockPos(1, 1, 10));
        patron.setOrder(product("pale_lager"), false);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        patron.serve(player);
        patron.setSipsLeft(40); // a slow pint: the customer should still be there when they get to the seat

        h.succeedWhen(() -> {
            // navDebug is added to the message so a timeout shows the patron's navigation state.
            h.assertTrue(patron.getVehicle() instanceof SeatEntity,
                    "Customer didn't make it round the bar to the seat: at " + patron.blockPosition()
                    + " seat " + patron.seat() + " " + patron.state() + " " + patron.navDebug());
            patron.stopRiding();
            patron.discard();
        });
    }

    // --- the management game --------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 100)
    public static void the_register_keeps_the_ledger_and_the_pubs_name(GameTestHelper h) {
        // The register's ledger: served, takings and walk-outs per day, and a reputation that follows
        // how well the house treats its customers.
        CashRegisterEntity register = bar(h, "pale_lager");
        // The reputation before any service, so every change below is measured from it.
        int rep = register.reputation;

        BarPatron quick = customer(h, register, new BlockPos(6, 1, 8));
        quick.setOrder(product("pale_lager"), false);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        h.assertTrue(quick.serve(player), "Could not serve");
        // price(false) is the whole price, used for the exact takings check.
        int price = BarProducts.get(product("pale_lager")).price(false);
        // One serve must count one served and add exactly the whole price to the day's takings.
        h.assertTrue(register.servedToday == 1 && register.takingsToday == price,
                "Ledger: " + register.servedToday + " served, $" + register.takingsToday);
        // Quick service must raise reputation by exactly 2.
        h.assertTrue(register.reputation == rep + 2, "Quick service should help the pub's name: "
                + register.reputation);

        BarPatron slow = customer(h, register, new BlockPos(4, 1, 9));
        slow.losePatience();
        // Three ticks after losing patience the patron must be LEAVING.
        h.runAfterDelay(3, () -> {
            h.assertTrue(slow.state() == BarPatron.State.LEAVING, "An impatient customer should walk out: "
                    + slow.state());
            // Reputation must end at rep − 2: after the +2 for quick service, the walk-out costs 4
            // points.
            h.assertTrue(register.walkoutsToday == 1 && register.reputation == rep - 2,
                    "A walk-out should be counted and hurt the pub's name: " + register.walkoutsToday
                    + " / " + register.reputation);
            quick.discard();
            slow.discard();
            h.succeed();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 60)
    public static void regulars_come_back_for_the_usual(GameTestHelper h) {
        // A customer who stayed a while is remembered: their name, their look and their usual drink
        CashRegisterEntity register = bar(h, "pale_lager", "vodka", "mead");
        // A reputation of 100 is set before any spawning.
        register.reputation = 100; // a pub worth coming back to

        BarPatron first = customer(h, register, new BlockPos(6, 1, 8));
        first.setOrder(product("mead"), false); // their usual
        first.setVisits(2);
        // remember is called directly after two visits; register.regulars must then hold one entry
        // with the patron's name.
        register.remember(first);
        h.assertTrue(register.regulars.size() == 1 && register.regulars.get(0).name().equals(first.name()),
                "A customer who stayed for a couple of rounds should become a regular");
        // Name and skin are kept here so the returning patron can be compared after this one is
        // discarded.
        String name = first.name();
        int skin = first.skin();
        first.discard(); // ... and left, as they do

        BarPatron back = null;
        // Up to 80 spawns; each patron that is not a regular is discarded at once, so it does not
        // stay in the store.
        for (int i = 0; i < 80 && back == null; i++) {
            BarPatron p = register.spawnCustomer(h.getLevel());
            if (p.regular()) back = p; else p.discard();
        }
        h.assertTrue(back != null, "The regular never came back");
        h.assertTrue(back.name().equals(name) && back.skin() == skin,
                "The regular came back as someone else: " + back.name());
        // They usually have their usual, though not every time
        boolean usual = false;
        // Up to 40 draws; a draw counts only if it picks mead and comes with a non-empty order
        // line.
        for (int tries = 0; tries < 40 && !usual; tries++) {
            back.chooseOrder(register);
            usual = back.product().id().equals("mead") && back.orderLine().length() > 0;
        }
        h.assertTrue(usual, "A regular should usually order their usual");
        back.discard();
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void rowdy_customers_can_be_shown_out(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        int rep = register.reputation;
        BarPatron drunk = customer(h, register, new BlockPos(5, 1, 8));
        drunk.setDrunk(8); // too drunk to stay: showing them out costs no reputation
        // showOut must send the patron to LEAVING.
        drunk.showOut();
        h.assertTrue(drunk.state() == BarPatron.State.LEAVING && register.reputation == rep,
                "A drunk shown out should leave without a fuss");
        BarPatron sober = customer(h, register, new BlockPos(7, 1, 8));
        sober.showOut(); // throwing out a sober one reads as rudeness
        h.assertTrue(sober.state() == BarPatron.State.LEAVING && register.reputation == rep - 2,
                "Throwing out a sober customer should cost some reputation");
        drunk.discard();
        sober.discard();
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 600)
    public static void customers_use_stools_past_the_end_of_the_counter(GameTestHelper h) {
        // A stool past the end of the counter is not the bartender's side, and customers use it.
        CashRegisterEntity register = bar(h, "pale_lager");
        // The counter runs along z 6 from x 3 to x 9.
        for (int x = 3; x <= 9; x++) h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
        // a stool beyond the east end of the counter, on its far side
        BlockPos stool = new BlockPos(10, 1, 5);
        h.setBlock(stool, Blocks.OAK_STAIRS.defaultBlockState());
        register.toggleSeat(h.absolutePos(stool));
        // behindCounter must be false at (10,1,5), past the counter's east end at x 9, and true at
        // (6,1,5), right behind the register.
        h.assertTrue(!register.behindCounter(h.absolutePos(stool))
                && register.behindCounter(h.absolutePos(new BlockPos(6, 1, 5))),
                "Only the stretch behind the counter is the bartender's side");

        // The patron starts at (6,1,9) on the customer side and has to walk round the east end to
        // reach the stool.
        BarPatron patron = customer(h, register, new BlockPos(6, 1, 9));
        patron.setOrder(product("pale_lager"), false);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        patron.serve(player);
        patron.setSipsLeft(40); // a slow pint: the customer walks round at leisure

        h.succeedWhen(() -> {
            h.assertTrue(patron.getVehicle() instanceof SeatEntity
                    && patron.getVehicle().blockPosition().equals(h.absolutePos(stool)),
                    "Customer did not take the stool past the end of the counter: at "
                    + patron.blockPosition() + " seat " + patron.seat());
            patron.stopRiding();
            patron.discard();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void empty_mugs_and_glasses_can_be_set_down(GameTestHelper h) {
        // Stone under POS and under POS.east() gives the two items their floor.
        h.setBlock(POS.below(), Blocks.STONE);
        h.setBlock(POS.below().east(), Blocks.STONE);
        // A FakePlayer with a random UUID uses the items; it is set to sneak before either item is
        // used.
        FakePlayer player = new FakePlayer(h.getLevel(), new GameProfile(
                UUID.randomUUID(), "mug-test"));
        player.setShiftKeyDown(true);
        int i = 0;
        for (Item item : new Item[] {
                Dratavia.BEER_MUG.get(), Dratavia.MARTINI_GLASS.get()}) {
            // The floor block for item i: under POS for i 0 and under POS.east() for i 1.
            BlockPos floor = h.absolutePos(POS.below().east(i));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            // The hit point is the centre of the floor block's top face, facing up, so the item is
            // placed in the block above, at POS.east(i).
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0),
                    Direction.UP, floor, false);
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
            // The placed block's BottleEntity must hold the item that was used.
            h.assertTrue(h.getBlockEntity(POS.east(i)) instanceof BottleEntity b && b.bottle.is(item), "Could not set down " + item);

            // The client gets the block's update tag: if that tag cannot carry the item, the glass
            // is invisible there
            BottleEntity placed = (BottleEntity) h.getBlockEntity(POS.east(i));
            // A fresh BottleEntity at the same position and state is loaded from the update tag,
            // and it must hold the same item.
            BottleEntity copy = new BottleEntity(placed.getBlockPos(), placed.getBlockState());
            copy.loadWithComponents(placed.getUpdateTag(h.getLevel().registryAccess()),
                    h.getLevel().registryAccess());
            h.assertTrue(copy.bottle.is(item), "A placed " + item + " vanished when its data was loaded (the client would see nothing)");
            i++;
        }
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void the_safe_keeps_the_money_and_buys_upgrades_and_supplies(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        // The safe stands at (9,1,3), behind the register.
        h.setBlock(new BlockPos(9, 1, 3), Dratavia.SAFE.get());
        SafeEntity safe = (SafeEntity) h.getBlockEntity(new BlockPos(9, 1, 3));

        Player owner = h.makeMockPlayer(GameType.SURVIVAL);
        // The owner is set directly by UUID; mayUse must accept that player and refuse the second
        // mock player.
        safe.owner = owner.getUUID();
        Player stranger = h.makeMockPlayer(GameType.SURVIVAL);
        h.assertTrue(safe.mayUse(owner) && !safe.mayUse(stranger), "Only the owner may use the safe");

        // Deposit puts all the cash carried into the safe
        owner.getInventory().add(new ItemStack(Dratavia.CASH.get(), 64));
        owner.getInventory().add(new ItemStack(Dratavia.CASH.get(), 40));
        // Deposit must take all the cash carried: 64 + 40 = 104, leaving no cash stack in the
        // inventory.
        safe.button(owner, SafeEntity.BUTTON_DEPOSIT);
        h.assertTrue(safe.balance == 104 && owner.getInventory().items.stream()
                .noneMatch(s -> s.is(Dratavia.CASH.get())), "Deposit failed: " + safe.balance);

        // A stranger's withdraw-all must leave the balance at 104.
        safe.button(stranger, SafeEntity.BUTTON_WITHDRAW_ALL);
        h.assertTrue(safe.balance == 104, "A stranger took money out of the safe");
        // Withdrawing 10 leaves 104 − 10 = 94 in the safe and ten cash in the inventory.
        safe.button(owner, SafeEntity.BUTTON_WITHDRAW_10);
        h.assertTrue(safe.balance == 94 && owner.getInventory().countItem(Dratavia.CASH.get()) == 10,
                "Withdraw failed");

        // Empty the till into it
        register.till = 500;
        // BUTTON_TILL must move the whole till: 94 + 500 = 594 in the safe and 0 in the till.
        safe.button(owner, SafeEntity.BUTTON_TILL);
        h.assertTrue(safe.balance == 594 && register.till == 0,
                "The till did not move into the safe: " + safe.balance + " / " + register.till);

        // Upgrades cost what they cost, and not before
        safe.button(owner, SafeEntity.BUTTON_UPGRADE + BarUpgrades.Upgrade.COMFORT.ordinal());
        // From 594 down to 194, so the first COMFORT level costs $400 and the register's COMFORT
        // level becomes 1.
        h.assertTrue(register.level(BarUpgrades.Upgrade.COMFORT) == 1 && safe.balance == 194,
                "Upgrade not bought: " + register.level(BarUpgrades.Upgrade.COMFORT) + " / " + safe.balance);
        // The barkeep costs more than is left
        int before = safe.balance;
        // Upgrade buttons are BUTTON_UPGRADE plus the upgrade's ordinal; with $194 the barkeep
        // purchase must be refused and the balance left alone.
        safe.button(owner, SafeEntity.BUTTON_UPGRADE + BarUpgrades.Upgrade.BARKEEP.ordinal());
        h.assertTrue(register.level(BarUpgrades.Upgrade.BARKEEP) == 0 && safe.balance == before,
                "An upgrade was bought without the money");

        // Supplies: not before a deal is signed
        safe.button(owner, SafeEntity.BUTTON_SUPPLY + product("pale_lager"));
        // Without the supplier deal nothing may be delivered or charged.
        h.assertTrue(owner.getInventory().countItem(Dratavia.WINE.get("pale_lager").get()) == 0
                && safe.balance == before, "Supplies were sold before the deal");
        // The deal is switched on directly here; supplies_need_the_suppliers_deal covers paying
        // for it.
        safe.supplier = true;
        safe.button(owner, SafeEntity.BUTTON_SUPPLY + product("pale_lager"));
        // With the deal, one unit is delivered and the balance drops by that supply's price.
        h.assertTrue(owner.getInventory().countItem(Dratavia.WINE.get("pale_lager").get()) == 1
                && safe.balance == before - BarUpgrades.supplies().get(product("pale_lager")).price(),
                "Supply not delivered");

        // Bigger premises raise the customer limit, and the safe survives saving
        safe.balance = 10000;
        // With $10,000 to spend, PREMISES must lift maxCapacity to 23, three above the cap of 20
        // seen in register_menu_controls_store.
        safe.button(owner, SafeEntity.BUTTON_UPGRADE + BarUpgrades.Upgrade.PREMISES.ordinal());
        h.assertTrue(register.maxCapacity() == 23, "Bigger premises did not raise the limit");
        // A save and load through a fresh SafeEntity must keep both the balance and the owner.
        SafeEntity loaded = new SafeEntity(safe.getBlockPos(), safe.getBlockState());
        loaded.loadWithComponents(safe.saveWithoutMetadata(h.getLevel().registryAccess()),
                h.getLevel().registryAccess());
        h.assertTrue(loaded.balance == safe.balance && owner.getUUID().equals(loaded.owner),
                "The safe lost its money or owner on save");
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 60)
    public static void staff_clear_empties(GameTestHelper h) {
        // Clearing up puts used glasses in the register's dishes
        CashRegisterEntity register = bar(h, "pale_lager");
        h.setBlock(new BlockPos(5, 1, 6), Blocks.SPRUCE_PLANKS);
        // Two placed bottles on planks: a beer mug at (5,2,6) and a full vodka bottle at (7,2,6).
        h.setBlock(new BlockPos(5, 2, 6), Dratavia.PLACED_BOTTLE.get());
        ((BottleEntity) h.getBlockEntity(new BlockPos(5, 2, 6))).bottle = new ItemStack(Dratavia.BEER_MUG.get());
        h.setBlock(new BlockPos(7, 1, 6), Blocks.SPRUCE_PLANKS);
        h.setBlock(new BlockPos(7, 2, 6), Dratavia.PLACED_BOTTLE.get());
        ((BottleEntity) h.getBlockEntity(new BlockPos(7, 2, 6))).bottle =
                new ItemStack(Dratavia.WINE.get("vodka").get());

        // collectEmpties is called directly: the mug's block must be gone and the mug in
        // register.dishes, while the vodka block stays.
        register.collectEmpties();
        h.assertBlockNotPresent(Dratavia.PLACED_BOTTLE.get(), new BlockPos(5, 2, 6));
        // Only the mug comes in: a bottle of vodka is not an empty
        h.assertBlockPresent(Dratavia.PLACED_BOTTLE.get(), new BlockPos(7, 2, 6));
        h.assertTrue(register.dishes.stream().anyMatch(s -> s.is(Dratavia.BEER_MUG.get())),
                "Clearing up did not put the mug in the register");
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 60)
    public static void conversations_have_consequences(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        BarPatron patron = customer(h, register, new BlockPos(6, 1, 9));
        patron.setOrder(product("pale_lager"), false);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        patron.serve(player);
        patron.setSipsLeft(20);
        // The till is read after the paid serve, so the refund shows up as a drop below this
        // value.
        int till = register.till;

        // Offering a free round refunds the drink and wins them over
        BarDialogue.Node slow = BarDialogue.get(BarDialogue.index("slow"));
        // answer(player, node, option) returns the index of the next node; option 1 on "slow" must
        // lead to "slow_free", an end node.
        int next = patron.answer(player, slow, 1);
        h.assertTrue(next == BarDialogue.index("slow_free") && BarDialogue.get(next).end(),
                "The free round should lead to its reply");
        // The free round must lower the till and set rapport to exactly 3.
        h.assertTrue(register.till < till && patron.rapport() == 3,
                "A free round should refund the drink and win them over: till " + register.till
                + ", rapport " + patron.rapport());
        h.assertTrue(!patron.speech().isEmpty(), "They should say their reply out loud");

        // Running out of time counts as saying nothing
        int silence = patron.answer(player, BarDialogue.get(BarDialogue.index("hello")), BarDialogue.SILENCE);
        // BarDialogue.SILENCE passed as the option stands for giving no answer, and must lead to
        // the "silence" node.
        h.assertTrue(silence == BarDialogue.index("silence"), "Running out of time should count as saying nothing");

        // A drunk opens with the drunk talk
        BarPatron drunk = customer(h, register, new BlockPos(4, 1, 9));
        // Drunk level 9, above the 8 that rowdy_customers_can_be_shown_out treats as too drunk to
        // stay.
        drunk.setDrunk(9);
        drunk.setOrder(product("pale_lager"), false);
        Player p2 = h.makeMockPlayer(GameType.SURVIVAL);
        p2.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
        drunk.serve(p2);
        // openingNode picks the first node of a talk with this player; for a drunk patron it must
        // be "drunk".
        h.assertTrue(drunk.openingNode(player) == BarDialogue.index("drunk"),
                "A drunk should open with the drunk talk");
        // Option 0 on the drunk node is answered, but its result is not checked.
        drunk.answer(player, BarDialogue.get(BarDialogue.index("drunk")), 0);

        // Showing them the door sends them off unhappy, and they remember it
        drunk.setSipsLeft(0);
        BarPatron door = customer(h, register, new BlockPos(8, 1, 9));
        // Option 2 on "slow" must send this patron to LEAVING with a negative rapport.
        door.answer(player, BarDialogue.get(BarDialogue.index("slow")), 2);
        h.assertTrue(door.state() == BarPatron.State.LEAVING && door.rapport() < 0,
                "Showing them the door should send them off unhappy");
        // The next talk with the same player must open on "cold".
        h.assertTrue(door.openingNode(player) == BarDialogue.index("cold"),
                "Someone you upset should be cold with you next time");

        patron.discard(); drunk.discard(); door.discard();
        h.succeed();
    }

    // --- a tall bar -----------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 200)
    public static void at_a_tall_bar_customers_sit_to_order(GameTestHelper h) {
        // At a tall bar customers do not queue at the register; they sit down and order from the seat
        bar(h, "pale_lager");
        // This plank overwrites the register bar placed at (6,2,6); the new register at (6,3,6)
        // then stands on two planks, at y 1 and y 2.
        h.setBlock(new BlockPos(6, 2, 6), Blocks.SPRUCE_PLANKS); // the bar, two blocks up
        BlockPos reg = new BlockPos(6, 3, 6);
        h.setBlock(reg, Dratavia.CASH_REGISTER.get().defaultBlockState()
                .setValue(CashRegisterBlock.FACING, Direction.NORTH));
        CashRegisterEntity register = (CashRegisterEntity) h.getBlockEntity(reg);
        register.setDoor(h.absolutePos(DOOR));
        register.stock.set(product("pale_lager"));
        // A limit of 1 keeps the test to the one patron placed below.
        register.capacity = 1;
        register.open = true;
        // tallBar must be true for a register two blocks above the floor level.
        h.assertTrue(register.tallBar(), "A register two blocks above the floor should count as a tall bar");

        BarPatron standing = customer(h, register, new BlockPos(6, 1, 9));
        // No seat yet: the customer must not join the ordering queue
        h.runAfterDelay(80, () -> {
            // After 80 ticks the patron's squared distance from the bottom centre of front() must
            // be over 2 (about 1.41 blocks), so it has not come up to queue.
            h.assertTrue(standing.distanceToSqr(Vec3.atBottomCenterOf(
                    register.front())) > 2.0,
                    "With no seat free, nobody should queue at a tall bar's register");
            // Now a free stool
            BlockPos stool = new BlockPos(1, 1, 10);
            // The stool appears only after the 80-tick wait, at (1,1,10), and is made a seat at
            // once.
            h.setBlock(stool, Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stool));
            // The inner succeedWhen checks each tick from then on until the patron is seated and
            // still unserved.
            h.succeedWhen(() -> {
                h.assertTrue(standing.getVehicle() instanceof SeatEntity && standing.unserved(),
                        "The customer should sit down to order at a tall bar: state=" + standing.state()
                        + " pos=" + standing.position() + " seat=" + standing.seat()
                        + " occupants=" + register.patronCount());
                standing.stopRiding();
                standing.discard();
            });
        });
    }

    // --- the hired hand -------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 800)
    public static void a_hired_barkeep_pours_pints_but_never_sells_bottles(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager", "vodka");
        // A counter either side of the register with a keg and tap on it, a glass shelf behind, and
        // a stool each for two customers in front.
        for (int x = 3; x <= 9; x++) if (x != 6) h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
        // The counter loop skipped x 6, where the register's plank already stands; the keg then
        // replaces the counter plank at x 8.
        h.setBlock(new BlockPos(8, 1, 6), Dratavia.KEG.get());
        KegEntity keg = (KegEntity) h.getBlockEntity(new BlockPos(8, 1, 6));
        keg.beer = "pale_lager";
        // Five servings of pale lager in the keg.
        keg.servings = 5;
        // The tap tower stands on the keg, facing south toward the customers.
        h.setBlock(new BlockPos(8, 2, 6), Dratavia.TAP_TOWER.get().defaultBlockState()
                .setValue(TapTowerBlock.FACING, Direction.SOUTH));
        h.setBlock(new BlockPos(9, 1, 3), Dratavia.GLASS_SHELF.get().defaultBlockState()
                .setValue(GlassShelfBlock.FACING, Direction.SOUTH));
        GlassShelfEntity shelf = (GlassShelfEntity) h.getBlockEntity(new BlockPos(9, 1, 3));
        // Four mugs go into shelf place 0.
        shelf.insert(new ItemStack(Dratavia.BEER_MUG.get(), 4), 0);

        // The stools at x 7 and x 5 on z 7 stand either side of the register, in front of the
        // counter.
        BlockPos[] stools = {new BlockPos(7, 1, 7), new BlockPos(5, 1, 7)};
        BarPatron[] who = new BarPatron[2];
        for (int i = 0; i < 2; i++) {
            h.setBlock(stools[i], Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stools[i]));
            who[i] = customer(h, register, stools[i].south());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stools[i]), who[i],
                    h.absolutePos(REGISTER)), "Could not seat a customer");
            // The first patron wants a pale lager, which is on tap; the second wants a whole
            // bottle of vodka (false means no shot).
            who[i].setOrder(product(i == 0 ? "pale_lager" : "vodka"), false);
            who[i].markOrdered();
        }
        // Hire a barkeep and put them behind the bar
        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 1;
        // The barkeep level is set directly; keepStaff then brings in staff to match it.
        register.keepStaff(h.getLevel());
        List<BarWorker> staff = register.staff(h.getLevel());
        h.assertTrue(staff.size() == 1, "Hiring a barkeep should put one behind the bar");
        // The till before the barkeep starts work.
        int till = register.till;

        // Sampled along the way: the barkeep must stay on the floor and on the bartender's side
        BarWorker worker = staff.get(0);
        boolean[] climbed = {false};
        // Every 5 ticks from 1 to 696: standing more than 0.6 above floor level, or having a z
        // south of the counter row at z 6, sets climbed.
        for (int i = 1; i < 700; i += 5) h.runAtTickTime(i, () -> {
            if (worker.getY() > h.absolutePos(new BlockPos(0, 1, 0)).getY() + 0.6
                || worker.getZ() > h.absolutePos(new BlockPos(0, 0, 6)).getZ()) climbed[0] = true;
        });

        h.succeedWhen(() -> {
            h.assertTrue(!climbed[0], "The barkeep climbed onto something or left the bartender's side");
            // The first customer got a pint, poured from the tap into a mug from the shelf...
            h.assertTrue(!who[0].unserved() && who[0].getMainHandItem().is(Dratavia.WINE.get("pale_lager").get()),
                    "The barkeep did not serve the pint: " + who[0].state());
            // The keg must go from 5 servings to 4 and the shelf from 4 mugs to 3.
            h.assertTrue(keg.servings == 4 && shelf.count(Dratavia.BEER_MUG.get()) == 3,
                    "The pint should come from the tap, in a mug from the shelf");
            h.assertTrue(register.till > till, "The pint was not paid for");

            // ... and the vodka order goes unserved: a barkeep never sells a whole bottle
            h.assertTrue(who[1].unserved(), "A barkeep must never sell a whole bottle");
            for (BarPatron p : who) { p.stopRiding(); p.discard(); }
            staff.forEach(Entity::discard);
        });
    }

    // --- glass shelf ----------------------------------------------------------------------------

    @GameTest(template = "empty", timeoutTicks = 20)
    public static void the_glass_shelf_holds_glasses_and_hands_them_out(GameTestHelper h) {
        // A glass shelf in its default state at POS.
        h.setBlock(POS, Dratavia.GLASS_SHELF.get());
        GlassShelfEntity shelf = (GlassShelfEntity) h.getBlockEntity(POS);
        // insert(stack, place) puts five mugs into place 4.
        h.assertTrue(shelf.insert(new ItemStack(Dratavia.BEER_MUG.get(), 5), 4), "Mugs should go on the shelf");
        h.assertTrue(shelf.glasses.get(4).getCount() == 5, "Mugs went to the wrong place");
        // A different glass finds its own place
        h.assertTrue(shelf.insert(new ItemStack(Dratavia.MARTINI_GLASS.get(), 3), 4)
                        && shelf.glasses.get(4).getCount() == 5 && shelf.count(Dratavia.MARTINI_GLASS.get()) == 3,
                "A different glass should find its own place");
        // A bottle of vodka must be refused.
        h.assertTrue(!shelf.insert(new ItemStack(Dratavia.WINE.get("vodka").get()), 0),
                "Only glassware belongs on a glass shelf");
        // takeFrom must hand out a single mug, leaving 4 of the 5.
        h.assertTrue(shelf.takeFrom(4).is(Dratavia.BEER_MUG.get()) && shelf.glasses.get(4).getCount() == 4,
                "Taking a glass should hand out one");
        // Which place a hit means
        BlockState state = h.getBlockState(POS);
        BlockPos pos = h.absolutePos(POS);
        // slotAt maps a hit point to a place: x 0.9 and y 0.1 must give place 0, and x 0.1 and y
        // 0.9 must give place 8.
        h.assertTrue(GlassShelfBlock.slotAt(state, pos, new Vec3(pos.getX() + 0.9, pos.getY() + 0.1, pos.getZ() + 0.5)) == 0,
                "Bottom-left place is wrong");
        h.assertTrue(GlassShelfBlock.slotAt(state, pos, new Vec3(pos.getX() + 0.1, pos.getY() + 0.9, pos.getZ() + 0.5)) == 8,
                "Top-right place is wrong");
        // And the shelf's stock survives its update tag
        GlassShelfEntity loaded = new GlassShelfEntity(pos, state);
        // The update tag is loaded into a fresh shelf, which must end up with 4 mugs and 3 martini
        // glasses.
        loaded.loadWithComponents(shelf.getUpdateTag(h.getLevel().registryAccess()),
                h.getLevel().registryAccess());
        h.assertTrue(loaded.count(Dratavia.BEER_MUG.get()) == 4 && loaded.count(Dratavia.MARTINI_GLASS.get()) == 3,
                "The shelf lost its glasses when loaded");
        h.succeed();
    }

    // --- friendship -----------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 900)
    public static void strangers_who_chat_become_friends(GameTestHelper h) {
        // Two strangers seated side by side get talking and become friends
        CashRegisterEntity register = bar(h, "pale_lager");
        // Two stools side by side at x 4 and x 5 on z 8.
        BlockPos[] stools = {new BlockPos(4, 1, 8), new BlockPos(5, 1, 8)};
        BarPatron[] who = new BarPatron[2];
        for (int i = 0; i < 2; i++) {
            h.setBlock(stools[i], Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stools[i]));
            who[i] = customer(h, register, stools[i].south());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stools[i]), who[i], h.absolutePos(REGISTER)),
                    "Could not seat a customer");
            who[i].setOrder(product("pale_lager"), false);
            who[i].markOrdered();
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
            who[i].serve(player);
            who[i].setSipsLeft(30); // a long evening, time enough to chat
            who[i].chatNow(); // due to speak now
        }
        // At the start the two must be in different groups and not friends by their pair of skins.
        h.assertTrue(!who[0].group().equals(who[1].group()) && !register.friends(who[0].skin(), who[1].skin()),
                "They should start as strangers");

        h.succeedWhen(() -> {
            // register.friends is keyed by the two skins; it is checked each tick until it turns
            // true.
            h.assertTrue(register.friends(who[0].skin(), who[1].skin()),
                    "Strangers: " + who[0].state() + "/" + who[1].state()
                    + " seated " + who[0].isPassenger() + "/" + who[1].isPassenger()
                    + " talking " + who[0].talking() + "/" + who[1].talking()
                    + " ticks " + who[0].tickCount + "/" + who[1].tickCount
                    + " distance " + who[0].distanceToSqr(who[1])
                    + " speech " + who[0].speech() + " / " + who[1].speech());
            for (BarPatron p : who) { p.stopRiding(); p.discard(); }
        });
    }

    // --- closing time ---------------------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 2000)
    public static void at_closing_time_customers_drift_home(GameTestHelper h) {
        // Closing the store should not empty the room in one tick; customers leave over time
        CashRegisterEntity register = bar(h, "pale_lager");
        // Four stools at x 3, 5, 7 and 9 on z 9.
        BarPatron[] who = new BarPatron[4];
        for (int i = 0; i < 4; i++) {
            BlockPos stool = new BlockPos(3 + i * 2, 1, 9);
            h.setBlock(stool, Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stool));
            who[i] = customer(h, register, stool.south());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stool), who[i], h.absolutePos(REGISTER)),
                    "Could not seat a customer");
            who[i].setOrder(product("pale_lager"), false);
            who[i].markOrdered();
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
            who[i].serve(player);
            // Forty sips, so nobody would leave soon if the store stayed open.
            who[i].setSipsLeft(40);
        }
        // The store closes before the first tick.
        register.open = false;
        // left[i] is the tick at which patron i was first seen leaving; 0 means not yet, which
        // cannot clash with a real tick because the first sample is at tick 2.
        long[] left = new long[4];
        // Sampled every two ticks from 2 to 1898.
        for (int t = 2; t < 1900; t += 2) h.runAtTickTime(t, () -> {
            for (int i = 0; i < 4; i++) {
                if (left[i] == 0 && (who[i].state() == BarPatron.State.LEAVING || who[i].isRemoved())) {
                    left[i] = h.getTick();
                }
            }
        });
        // And nobody walked out in the first second
        h.runAtTickTime(20, () -> {
            // At tick 20 nobody may be LEAVING yet.
            for (BarPatron p : who) {
                h.assertTrue(p.state() != BarPatron.State.LEAVING,
                        "Customers shouldn't all walk out the moment the store closes");
            }
        });
        h.succeedWhen(() -> {
            for (int i = 0; i < 4; i++) {
                h.assertTrue(left[i] > 0, "Customer " + i + " never went home after closing");
            }
            // The first and last leaving ticks must be at least 40 ticks apart: for example, 100,
            // 130, 150 and 160 give a spread of 60 and pass.
            long first = Math.min(Math.min(left[0], left[1]), Math.min(left[2], left[3]));
            long last = Math.max(Math.max(left[0], left[1]), Math.max(left[2], left[3]));
            h.assertTrue(last - first >= 40, "Customers should drift home over time, not all at once: "
                    + Arrays.toString(left));
            for (BarPatron p : who) p.discard();
        });
    }

    // --- the barkeep's way about ----------------------------------------------------------------

    @GameTest(template = "bar", timeoutTicks = 1200)
    public static void the_barkeep_walks_out_to_customers_far_from_the_bar(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        // Same counter, keg, tap and shelf as in
        // a_hired_barkeep_pours_pints_but_never_sells_bottles.
        for (int x = 3; x <= 9; x++) if (x != 6) h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
        h.setBlock(new BlockPos(8, 1, 6), Dratavia.KEG.get());
        KegEntity keg = (KegEntity) h.getBlockEntity(new BlockPos(8, 1, 6));
        keg.beer = "pale_lager";
        keg.servings = 5;
        h.setBlock(new BlockPos(8, 2, 6), Dratavia.TAP_TOWER.get().defaultBlockState()
                .setValue(TapTowerBlock.FACING, Direction.SOUTH));
        h.setBlock(new BlockPos(9, 1, 3), Dratavia.GLASS_SHELF.get().defaultBlockState()
                .setValue(GlassShelfBlock.FACING, Direction.SOUTH));
        ((GlassShelfEntity) h.getBlockEntity(new BlockPos(9, 1, 3))).insert(new ItemStack(Dratavia.BEER_MUG.get(), 4), 0);

        // one customer on a stool in the far corner of the room
        BlockPos stool = new BlockPos(11, 1, 11);
        // The stool stands at (11,1,11), in the far corner of the floor.
        h.setBlock(stool, Dratavia.BAR_STOOL.get());
        register.toggleSeat(h.absolutePos(stool));
        BarPatron far = customer(h, register, new BlockPos(10, 1, 11));
        // The failure message lists the entities near the stool, to show what took the seat.
        h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stool), far, h.absolutePos(REGISTER)),
                "Could not seat the customer: passenger=" + far.isPassenger() + " occupied="
                + SeatEntity.occupied(h.getLevel(), h.absolutePos(stool)) + " state="
                + h.getLevel().getBlockState(h.absolutePos(stool)) + " at "
                + far.blockPosition().toShortString() + " near=" + h.getLevel()
                .getEntitiesOfClass(Entity.class, new AABB(h.absolutePos(stool)).inflate(2)).stream()
                .map(e -> e.getClass().getSimpleName() + "@" + e.blockPosition().toShortString() + "/"
                + e.tickCount).toList());
        far.setOrder(product("pale_lager"), false);
        far.markOrdered();

        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 1;
        register.keepStaff(h.getLevel());
        BarWorker worker = register.staff(h.getLevel()).get(0);
        boolean[] climbed = {false};
        String[] where = {""};
        // Only height is checked here, because the barkeep has to cross the counter line to reach
        // the room; more than 0.6 above floor level means it stepped onto a block.
        for (int i = 1; i < 1100; i += 5) h.runAtTickTime(i, () -> {
            if (worker.getY() > h.absolutePos(new BlockPos(0, 1, 0)).getY() + 0.6) {
                climbed[0] = true;
                where[0] = String.valueOf(h.relativeVec(worker.position())) + " tick " + h.getTick()
                        + " onGround=" + worker.onGround();
            }
        });

        h.succeedWhen(() -> {
            h.assertTrue(!climbed[0], "The barkeep climbed onto something: " + where[0]);
            h.assertTrue(!far.unserved() && far.getMainHandItem().is(Dratavia.WINE.get("pale_lager").get()),
                    "The barkeep did not bring the far customer their pint: " + far.state());
            far.stopRiding();
            far.discard();
            worker.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 1400)
    public static void the_barkeep_finds_its_way_on_slabs_and_carpets(GameTestHelper h) {
        // Slabs behind the bar and carpet in front: the barkeep must still reach both customers
        // without climbing onto anything
        CashRegisterEntity register = bar(h, "pale_lager");
        // Oak slabs over z 1 to 5 (the back area) and red carpet over z 7 to 11 (the room), across
        // the whole width.
        for (int x = 0; x < 13; x++) {
            for (int z = 1; z <= 5; z++) h.setBlock(new BlockPos(x, 1, z), Blocks.OAK_SLAB);
            for (int z = 7; z <= 11; z++) h.setBlock(new BlockPos(x, 1, z), Blocks.RED_CARPET);
        }
        // the bar along z=6
        for (int x = 3; x <= 9; x++) if (x != 6) h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
        h.setBlock(new BlockPos(8, 1, 6), Dratavia.KEG.get());
        KegEntity keg = (KegEntity) h.getBlockEntity(new BlockPos(8, 1, 6));
        keg.beer = "pale_lager";
        keg.servings = 5;
        h.setBlock(new BlockPos(8, 2, 6), Dratavia.TAP_TOWER.get().defaultBlockState()
                .setValue(TapTowerBlock.FACING, Direction.SOUTH));
        h.setBlock(new BlockPos(9, 1, 3), Dratavia.GLASS_SHELF.get().defaultBlockState()
                .setValue(GlassShelfBlock.FACING, Direction.SOUTH));
        ((GlassShelfEntity) h.getBlockEntity(new BlockPos(9, 1, 3))).insert(new ItemStack(Dratavia.BEER_MUG.get(), 4), 0);

        // two customers, one near the bar and one far off
        BarPatron[] who = new BarPatron[2];
        // Stools at (5,1,8), near the bar, and (11,1,11), far off; each patron starts one block
        // west of its stool.
        BlockPos[] stools = {new BlockPos(5, 1, 8), new BlockPos(11, 1, 11)};
        for (int i = 0; i < 2; i++) {
            h.setBlock(stools[i], Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stools[i]));
            who[i] = customer(h, register, stools[i].west());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stools[i]), who[i], h.absolutePos(REGISTER)),
                    "Could not seat a customer");
            who[i].setOrder(product("pale_lager"), false);
            who[i].markOrdered();
        }

        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 1;
        register.keepStaff(h.getLevel());
        BarWorker worker = register.staff(h.getLevel()).get(0);
        boolean[] climbed = {false};
        String[] where = {""};
        for (int i = 1; i < 1300; i += 5) h.runAtTickTime(i, () -> {
            // The limit here is 0.9: a bottom slab puts the barkeep 0.5 above floor level, which
            // is allowed, while a full block would put it 1.0 above.
            if (worker.getY() > h.absolutePos(new BlockPos(0, 1, 0)).getY() + 0.9) {
                climbed[0] = true; where[0] = String.valueOf(h.relativeVec(worker.position())) + " at " + h.getTick();
            }
        });

        h.succeedWhen(() -> {
            h.assertTrue(!climbed[0], "The barkeep climbed onto something: " + where[0]);
            for (int i = 0; i < 2; i++) {
                h.assertTrue(!who[i].unserved(), "The barkeep did not serve customer " + i + " (" + who[i].state() + ")");
            }
            for (BarPatron p : who) { p.stopRiding(); p.discard(); }
            worker.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 900)
    public static void the_barkeep_can_be_sent_home_and_called_back(GameTestHelper h) {
        // Staff can be sent home, when they cost no wages, and called back in again
        CashRegisterEntity register = bar(h, "pale_lager");
        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 1;
        register.keepStaff(h.getLevel());
        BarWorker worker = register.staff(h.getLevel()).get(0);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        CashRegisterMenu menu = new CashRegisterMenu(0, player.getInventory(), register);

        // One barkeep costs $40 a day.
        h.assertTrue(register.wages() == 40, "A barkeep costs $40 a day");
        // BUTTON_STAFF toggles staffOff; the first press sends the staff home.
        menu.clickMenuButton(player, CashRegisterEntity.BUTTON_STAFF);
        // staff() must be empty at once, while the worker is still walking home with goingHome
        // true.
        h.assertTrue(register.staffOff && worker.goingHome() && register.staff(h.getLevel()).isEmpty(),
                "The barkeep was not sent home");
        h.assertTrue(register.wages() == 0 && menu.staffOff(), "Staff sent home shouldn't be paid");

        // while the staff are sent home, nobody is brought in
        h.runAtTickTime(30, () -> {
            // At tick 30, keepStaff must bring nobody in while staffOff is set.
            register.keepStaff(h.getLevel());
            h.assertTrue(register.staff(h.getLevel()).isEmpty(), "A barkeep turned up while the staff are sent home");
        });

        // calledBack makes the second press happen only once: succeedWhen reruns its block every
        // tick until it passes, and a repeated press would send the staff home again.
        boolean[] calledBack = {false};
        h.succeedWhen(() -> {
            // The press waits until the old worker is removed; until then this assertion fails and
            // the block is retried.
            h.assertTrue(worker.isRemoved(), "The barkeep never left");
            if (!calledBack[0]) { calledBack[0] = true; menu.clickMenuButton(player, CashRegisterEntity.BUTTON_STAFF); }
            List<BarWorker> back = register.staff(h.getLevel());
            h.assertTrue(back.size() == 1 && !register.staffOff && register.wages() == 40,
                    "The barkeep was not called back in");
            for (BarWorker w : back) w.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void wages_are_paid_from_the_safe_first(GameTestHelper h) {
        CashRegisterEntity register = bar(h);
        // Closed, so no customer can come in during the wage checks.
        register.open = false;
        h.setBlock(new BlockPos(2, 1, 2), Dratavia.SAFE.get());
        SafeEntity safe = (SafeEntity) h.getBlockEntity(new BlockPos(2, 1, 2));
        safe.balance = 100;
        register.till = 30;
        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 1;

        // $40 wages out of a safe holding $100 never touch the register
        register.payWages();
        // $100 − $40 = $60 left in the safe, with the till still at $30.
        h.assertTrue(safe.balance == 60 && register.till == 30,
                "Wages should come out of the safe: safe $" + safe.balance + ", till $" + register.till);

        // only when the safe runs short does the rest come from the register
        safe.balance = 10;
        // $10 in the safe plus $30 in the till is exactly $40, so both end at 0.
        register.payWages();
        h.assertTrue(safe.balance == 0 && register.till == 0,
                "The rest should come from the till: safe $" + safe.balance + ", till $" + register.till);

        // and with too little money the staff quit
        safe.balance = 5;
        // $5 plus an empty till is short of $40, so the barkeep level drops to 0 and the safe
        // keeps its $5.
        register.payWages();
        h.assertTrue(register.level(BarUpgrades.Upgrade.BARKEEP) == 0 && safe.balance == 5,
                "With too little money the staff quit (and nothing is taken)");
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void only_as_many_customers_come_in_as_can_sit(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        register.capacity = 10; // the premises would hold more than the seats
        // Two stools, at x 3 and x 9 on z 9.
        for (int x : new int[] {3, 9}) {
            BlockPos stool = new BlockPos(x, 1, 9);
            h.setBlock(stool, Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stool));
        }
        // Eight tries with two seats: only two get in
        for (int i = 0; i < 8; i++) register.trySpawn(h.getLevel());
        // The count is read before the clean-up, so discarding patrons cannot change the number
        // checked.
        int inside = register.patronCount();
        // Clean-up catches every patron within 32 blocks whose registerPos is this register.
        for (BarPatron p : h.getLevel().getEntitiesOfClass(BarPatron.class,
                new AABB(h.absolutePos(BlockPos.ZERO)).inflate(32),
                px -> register.getBlockPos().equals(px.registerPos()))) {
            p.discard(); // clean up
        }
        h.assertTrue(inside == 2, "Two seats should let in two customers, not " + inside);
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 900)
    public static void customers_cross_a_patchwork_floor_to_their_seats(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        // A floor of slabs, carpets and cobwebs between the customer and the seat
        for (int x = 0; x < 13; x++) for (int z = 7; z <= 13; z++) {
            // The value of (x*7 + z*3) % 5 picks the block: 0 is a slab, 1 a carpet, 2 a cobweb
            // only where x + z is even, and 3 or 4 leaves bare floor. For example, (3,7) gives 42
            // % 5 = 2 with 3 + 7 even, so a cobweb, and (1,8) gives 31 % 5 = 1, so a carpet.
            int k = (x * 7 + z * 3) % 5; // a deterministic patchwork
            if (k == 0) h.setBlock(new BlockPos(x, 1, z), Blocks.OAK_SLAB);
            else if (k == 1) h.setBlock(new BlockPos(x, 1, z), Blocks.RED_CARPET);
            else if (k == 2 && (x + z) % 2 == 0) h.setBlock(new BlockPos(x, 1, z), Blocks.COBWEB);
        }
        // The stool is placed after the patchwork; its own cell (2,8) gives 38 % 5 = 3, so it
        // replaced nothing there.
        BlockPos stool = new BlockPos(2, 1, 8);
        h.setBlock(stool, Dratavia.BAR_STOOL.get());
        register.toggleSeat(h.absolutePos(stool));

        // The start cell (11,12) gives 113 % 5 = 3, so the patron begins on bare floor.
        BarPatron far = customer(h, register, new BlockPos(11, 1, 12));
        far.setOrder(product("pale_lager"), false);
        // There is no serve here; the patron must reach the seat with only an order set.
        h.succeedWhen(() -> {
            h.assertTrue(far.getVehicle() instanceof SeatEntity, "The customer never sat down: "
                    + far.state() + " at " + far.blockPosition().toShortString()
                    + " near=" + h.getLevel().getEntitiesOfClass(Entity.class, new AABB(
                        h.absolutePos(stool)).inflate(2)).stream()
                    .map(e -> e.getClass().getSimpleName() + "@" + e.blockPosition().toShortString() + "/"
                    + e.tickCount).toList());
            far.stopRiding();
            far.discard();
        });
    }

    @GameTest(template = "bar", timeoutTicks = 1500)
    public static void the_barkeep_copes_with_a_raised_back_bar_open_trapdoors_and_cupboard_doors(GameTestHelper h) {
        bar(h, "pale_lager");
        // a raised floor behind the bar
        for (int x = 0; x <= 12; x++) for (int z = 1; z <= 5; z++) {
            // Planks at y 1 over z 1 to 5 across the whole width raise the floor behind the bar by
            // one block.
            h.setBlock(new BlockPos(x, 1, z), Blocks.SPRUCE_PLANKS);
        }
        // the counter, two blocks up
        for (int x = 3; x <= 9; x++) {
            h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
            // The upper counter plank at (6,2,6) overwrites the register bar placed there; a new
            // register goes on top below.
            h.setBlock(new BlockPos(x, 2, 6), Blocks.SPRUCE_PLANKS);
        }
        h.setBlock(new BlockPos(11, 1, 6), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.SOUTH));

        BlockPos reg = new BlockPos(6, 3, 6); // sits on the counter
        h.setBlock(reg, Dratavia.CASH_REGISTER.get().defaultBlockState()
                .setValue(CashRegisterBlock.FACING, Direction.NORTH));
        CashRegisterEntity register = (CashRegisterEntity) h.getBlockEntity(reg);
        register.setDoor(h.absolutePos(DOOR));
        register.stock.set(product("pale_lager"));
        register.open = true;

        // An open trapdoor right behind the register
        h.setBlock(new BlockPos(6, 2, 5), Blocks.OAK_TRAPDOOR.defaultBlockState()
                .setValue(TrapDoorBlock.OPEN, Boolean.valueOf(true))
                .setValue(TrapDoorBlock.FACING, Direction.EAST));
        // The keg stands on the raised floor at (9,2,3), with its tap on top.
        h.setBlock(new BlockPos(9, 2, 3), Dratavia.KEG.get());
        KegEntity keg = (KegEntity) h.getBlockEntity(new BlockPos(9, 2, 3));
        keg.beer = "pale_lager";
        keg.servings = 5;
        h.setBlock(new BlockPos(9, 3, 3), Dratavia.TAP_TOWER.get().defaultBlockState()
                .setValue(TapTowerBlock.FACING, Direction.SOUTH));
        // The shelf stands at (2,2,2) on the raised floor.
        h.setBlock(new BlockPos(2, 2, 2), Dratavia.GLASS_SHELF.get().defaultBlockState()
                .setValue(GlassShelfBlock.FACING, Direction.SOUTH));
        ((GlassShelfEntity) h.getBlockEntity(new BlockPos(2, 2, 2)))
                .insert(new ItemStack(Dratavia.BEER_MUG.get(), 4), 0);

        // a cupboard door beside the glass shelf, with a barrel behind it
        BlockPos cupboard = new BlockPos(3, 2, 2);
        // A south-facing spruce door at (3,2,2), beside the shelf, with a barrel behind it at
        // (3,2,1).
        BlockState door = Blocks.SPRUCE_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.SOUTH);
        h.setBlock(cupboard, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        h.setBlock(cupboard.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        h.setBlock(new BlockPos(3, 2, 1), Blocks.BARREL);

        // two customers out in the room
        BarPatron[] who = new BarPatron[2];
        // Stools at (5,1,8) and (10,1,10); each patron starts west of its stool and is seated
        // using this test's register position.
        BlockPos[] stools = {new BlockPos(5, 1, 8), new BlockPos(10, 1, 10)};
        for (int i = 0; i < 2; i++) {
            h.setBlock(stools[i], Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stools[i]));
            who[i] = customer(h, register, stools[i].west());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stools[i]), who[i], h.absolutePos(reg)),
                    "Could not seat customer " + i);
            who[i].setOrder(product("pale_lager"), false);
            who[i].markOrdered();
        }
        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 1;
        register.keepStaff(h.getLevel());
        BarWorker worker = register.staff(h.getLevel()).get(0);

        // workerHome's y must equal relative y 2, the top of the raised plank floor, not y 3 on
        // top of the trapdoor at (6,2,5).
        h.assertTrue(register.workerHome() != null && register.workerHome().getY()
                == h.absolutePos(new BlockPos(0, 2, 0)).getY(),
                "The barkeep's spot should be on the back bar's floor, not on top of the trapdoor: "
                + register.workerHome());

        boolean[] inCupboard = {false};
        // Every 3 ticks: being within 0.4 horizontally of the door block's centre and less than 1
        // block from its base height counts as standing in the door.
        for (int i = 1; i < 1400; i += 3) h.runAtTickTime(i, () -> {
            BlockPos doorAt = h.absolutePos(cupboard);
            double dx = worker.getX() - (doorAt.getX() + 0.5), dz = worker.getZ() - (doorAt.getZ() + 0.5);
            if (dx * dx + dz * dz < 0.4 * 0.4 && Math.abs(worker.getY() - doorAt.getY()) < 1.0) inCupboard[0] = true;
        });

        h.succeedWhen(() -> {
            h.assertTrue(!inCupboard[0], "The barkeep walked into the cupboard door");
            for (int i = 0; i < 2; i++) {
                h.assertTrue(!who[i].unserved(), "The barkeep did not serve customer " + i + " (" + who[i].state() + ")");
            }
            for (BarPatron p : who) { p.stopRiding(); p.discard(); }
            worker.discard();
        });
    }

    // --- the supplier's deal --------------------------------------------------------------------

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void supplies_need_the_suppliers_deal(GameTestHelper h) {
        h.setBlock(new BlockPos(2, 1, 2), Dratavia.SAFE.get());
        SafeEntity safe = (SafeEntity) h.getBlockEntity(new BlockPos(2, 1, 2));
        Player player = h.makeMockPlayer(GameType.SURVIVAL);

        // No deal, no sale, however full the safe
        safe.balance = 6000;
        // With no deal, buySupply must return false and leave the $6,000 untouched.
        h.assertTrue(!safe.buySupply(player, 0) && safe.balance == 6000,
                "Supplies should be locked until the deal is signed");

        // The deal costs five thousand
        safe.balance = 4000;
        // $4,000 is short of the $5,000 deal, so it is refused and supplier stays false.
        h.assertTrue(!safe.unlockSupplier(player) && !safe.supplier, "The deal costs $5000");
        safe.balance = 6000;
        // $6,000 − $5,000 leaves $1,000.
        h.assertTrue(safe.unlockSupplier(player) && safe.supplier && safe.balance == 1000,
                "Signing the deal should cost $5000");

        // And now the supplies are bought and paid for
        h.assertTrue(safe.buySupply(player, 0) && safe.balance < 1000,
                "Supplies should be on sale once the deal is signed");
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 40)
    public static void two_barkeeps_never_look_alike(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        // Barkeep level 2 must bring in two barkeeps.
        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 2;
        register.keepStaff(h.getLevel());
        List<BarWorker> staff = register.staff(h.getLevel());
        h.assertTrue(staff.size() == 2, "Two levels of barkeep should mean two barkeeps");
        // Both the skins and the slim flags must differ, so exactly one of the two is slim.
        h.assertTrue(staff.get(0).skin() != staff.get(1).skin()
                && staff.get(0).slim() != staff.get(1).slim(), "Two barkeeps shouldn't share a skin");
        for (BarWorker w : staff) w.discard();
        h.succeed();
    }

    @GameTest(template = "bar", timeoutTicks = 1700)
    public static void an_idle_barkeep_potters_about_behind_the_bar(GameTestHelper h) {
        // An idle barkeep moves about behind the bar instead of standing stock-still
        CashRegisterEntity register = bar(h, "pale_lager");
        // A full counter along z 6 from x 3 to x 9, including x 6.
        for (int x = 3; x <= 9; x++) h.setBlock(new BlockPos(x, 1, 6), Blocks.SPRUCE_PLANKS);
        register.upgrades[BarUpgrades.Upgrade.BARKEEP.ordinal()] = 1;
        register.keepStaff(h.getLevel());
        BarWorker worker = register.staff(h.getLevel()).get(0);

        Set<BlockPos> seen = new HashSet<>();
        boolean[] strayed = {false};
        // Every 10 ticks from 10 to 1590, the worker's relative block is recorded; z 6 or more
        // means it reached the counter row or went past it.
        for (int t = 10; t < 1600; t += 10) h.runAtTickTime(t, () -> {
            BlockPos rel = h.relativePos(worker.blockPosition());
            seen.add(rel);
            if (rel.getZ() >= 6) strayed[0] = true;
        });
        h.succeedWhen(() -> {
            h.assertTrue(!strayed[0], "The barkeep left the bar's back area");
            // At least four different blocks must have been visited.
            h.assertTrue(seen.size() >= 4, "An idle barkeep should wander about, not stand on one spot: "
                    + seen.size() + " places");
            worker.discard();
        });
    }

    // --- a barkeep's service is paid for, but earns no tips.

    @GameTest(template = "bar", timeoutTicks = 600)
    public static void a_barkeeps_service_earns_no_tips(GameTestHelper h) {
        // Six customers, each handed a drink by the barkeep
        CashRegisterEntity register = bar(h, "pale_lager");
        // A reputation of 100 is set before the serves.
        register.reputation = 100;
        BarPatron[] who = new BarPatron[6];
        for (int i = 0; i < 6; i++) {
            // Six stools at x 1, 3, 5, 7, 9 and 11 on z 9.
            BlockPos stool = new BlockPos(1 + i * 2, 1, 9);
            h.setBlock(stool, Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stool));
            who[i] = customer(h, register, stool.south());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stool), who[i], h.absolutePos(REGISTER)),
                    "Could not seat customer " + i);
            who[i].setOrder(product("pale_lager"), false);
            who[i].markOrdered();
            // serveFromWorker hands over the drink without a player, as the barkeep's hand-over
            // does.
            h.assertTrue(who[i].serveFromWorker(new ItemStack(Dratavia.WINE.get("pale_lager").get())),
                    "Could not hand over the drink");
            who[i].setSipsLeft(1);
        }
        h.succeedWhen(() -> {
            // An empty hand means the single sip is finished.
            for (BarPatron p : who) h.assertTrue(p.getMainHandItem().isEmpty(), "Still drinking");
            // The drinks must show in takingsToday while tipsToday stays at 0.
            h.assertTrue(register.takingsToday > 0, "The drinks were not paid for");
            // the drinks count as takings, but no tips are earned
            h.assertTrue(register.tipsToday == 0,
                    "A barkeep's service shouldn't earn tips: $" + register.tipsToday);
            for (BarPatron p : who) { p.stopRiding(); p.discard(); }
        });
    }

    // --- customers may bring their own smoke, which does not make them drunk.

    @GameTest(template = "bar", timeoutTicks = 2600)
    public static void customers_can_bring_their_own_smoke(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        BlockPos stool = new BlockPos(5, 1, 9);
        h.setBlock(stool, Dratavia.BAR_STOOL.get());
        register.toggleSeat(h.absolutePos(stool));
        BarPatron p = customer(h, register, stool.south());
        h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stool), p, h.absolutePos(REGISTER)),
                "Could not seat the customer");
        p.setOrder(product("pale_lager"), false);
        p.markOrdered();
        h.assertTrue(p.serveFromWorker(new ItemStack(Dratavia.WINE.get("pale_lager").get())),
                "Could not hand over the drink");
        // Unlike the helper's 0, this patron is given 2 through giveOwnSmoke.
        p.giveOwnSmoke(2);
        p.setSipsLeft(1);
        float[] drunkBefore = {0};
        boolean[] lit = {false};
        // Every 5 ticks from 1 to 2496; the drunk level is recorded on the first sample that shows
        // a cigar in hand.
        for (int t = 1; t < 2500; t += 5) h.runAtTickTime(t, () -> {
            if (p.getMainHandItem().getItem() instanceof CigarItem) {
                if (!lit[0]) drunkBefore[0] = p.drunk();
                lit[0] = true;
            }
        });
        // The hand must end empty and the drunk level may not rise more than 0.001 above the
        // recorded value, which allows for float rounding.
        h.succeedWhen(() -> {
            h.assertTrue(lit[0], "The customer never lit their own cigar");
            // their own smoke adds no drunkenness, and it burns out
            h.assertTrue(p.getMainHandItem().isEmpty() && p.drunk() <= drunkBefore[0] + 0.001F,
                    "Their own smoke shouldn't make them drunk, and it should end");
            p.stopRiding();
            p.discard();
        });
    }

    // --- a robber comes for the till, and the customers drive him out before he takes anything.

    @GameTest(template = "bar", timeoutTicks = 1800)
    public static void a_robber_is_beaten_up_and_takes_nothing(GameTestHelper h) {
        CashRegisterEntity register = bar(h, "pale_lager");
        // $100 in the till before anyone is served.
        register.till = 100;
        // three customers to stand up to him
        BarPatron[] who = new BarPatron[3];
        for (int i = 0; i < 3; i++) {
            // Stools at x 3, 6 and 9 on z 9.
            BlockPos stool = new BlockPos(3 + i * 3, 1, 9);
            h.setBlock(stool, Dratavia.BAR_STOOL.get());
            register.toggleSeat(h.absolutePos(stool));
            who[i] = customer(h, register, stool.south());
            h.assertTrue(SeatEntity.sit(h.getLevel(), h.absolutePos(stool), who[i], h.absolutePos(REGISTER)),
                    "Could not seat customer " + i);
            who[i].setOrder(product("pale_lager"), false);
            who[i].markOrdered();
            Player player = h.makeMockPlayer(GameType.SURVIVAL);
            player.getInventory().add(new ItemStack(Dratavia.WINE.get("pale_lager").get()));
            who[i].serve(player);
        }
        // The till after the three serves, so the robber check compares against takings already
        // made.
        int till = register.till;

        // startRobbery must return a patron flagged as a robber and carrying the skin value
        // 0x200000, or the test fails.
        BarPatron robber = register.startRobbery(h.getLevel());
        h.assertTrue(robber != null && robber.robber() && robber.skin() == 0x200000, "A robber should turn up");
        // put him inside, near the door
        BlockPos at = h.absolutePos(new BlockPos(6, 1, 11));
        // The robber is moved to (6,1,11), just inside the door, and skipEntrance makes it start
        // there.
        robber.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        robber.skipEntrance();

        boolean[] fought = {false};
        // Every 5 ticks from 5 to 1695, any customer in FIGHTING sets fought.
        for (int t = 5; t < 1700; t += 5) h.runAtTickTime(t, () -> {
            for (BarPatron p : who) if (p.state() == BarPatron.State.FIGHTING) fought[0] = true;
        });
        h.succeedWhen(() -> {
            h.assertTrue(fought[0], "The customers should stand up to the robber");
            h.assertTrue(robber.state() == BarPatron.State.LEAVING || robber.isRemoved(),
                    "The robber should have been driven out: " + robber.state());
            // a beaten robber takes nothing from the till
            h.assertTrue(register.till >= till, "The robber got away with money: $" + register.till);
            for (BarPatron p : who) { p.stopRiding(); p.discard(); }
            robber.discard();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 40)
    public static void withdraw_all_only_takes_what_fits(GameTestHelper h) {
        h.setBlock(new BlockPos(2, 1, 2), Dratavia.SAFE.get());
        SafeEntity safe = (SafeEntity) h.getBlockEntity(new BlockPos(2, 1, 2));
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // A balance of 100,000 is far more than the inventory can hold.
        safe.balance = 100_000;
        // with the pockets full there is room for nothing: the safe keeps the money
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            // Every main inventory slot gets a full stack of stone, leaving no room for cash.
            player.getInventory().items.set(i, new ItemStack(Items.STONE, 64));
        }
        // withdraw(player, amount) asks for the whole balance; with no room, nothing may leave the
        // safe.
        safe.withdraw(player, safe.balance);
        h.assertTrue(safe.balance == 100_000 && player.getInventory().countItem(Dratavia.CASH.get()) == 0,
                "With no room nothing should come out: $" + safe.balance);
        // two free slots: only what fits there comes out
        player.getInventory().items.set(5, ItemStack.EMPTY);
        // Slots 5 and 6 are freed, so there is room for some cash but not all of it.
        player.getInventory().items.set(6, ItemStack.EMPTY);
        safe.withdraw(player, safe.balance);
        int got = player.getInventory().countItem(Dratavia.CASH.get());
        // Exactly what arrived must have left the safe: the cash received plus the balance left
        // must add up to 100,000.
        h.assertTrue(got > 0 && safe.balance == 100_000 - got,
                "Only what fits should leave the safe, the rest stays: took $" + got
                + ", $" + safe.balance + " left");
        h.succeed();
    }
}
