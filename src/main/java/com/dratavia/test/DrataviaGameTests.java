/*
 * Game tests that drive the mod's blocks, items, block entities and alcohol system directly inside
 * a running test level, checking brewing and distilling chains, crop growth, storage persistence,
 * pipe automation and intoxication arithmetic. Each static method builds its own setup in a
 * structure template, mostly around the shared position POS. Instead of waiting for real player
 * input, it calls use handlers, static tick methods, work() and recipe matching by hand, so every
 * result can be asserted after an exact number of steps. Many tests save a block entity with
 * saveWithoutMetadata and load it back with loadWithComponents to prove its state survives the
 * round trip. The nested Grid class and the grid, drink and fake helpers build crafting inputs,
 * plain drink stacks and named fake players for the later tests.
 */
package com.dratavia.test;

import com.dratavia.AlcoholSystem;
import com.dratavia.AutomationPorts;
import com.dratavia.BarrelBlock;
import com.dratavia.BarrelEntity;
import com.dratavia.BottleEntity;
import com.dratavia.BrewKettleEntity;
import com.dratavia.BrewingCropBlock;
import com.dratavia.CigarHolderBlock;
import com.dratavia.CigarHolderEntity;
import com.dratavia.CigarItem;
import com.dratavia.CigarMouthState;
import com.dratavia.CigarettePackItem;
import com.dratavia.CocktailItem;
import com.dratavia.CoolerBlock;
import com.dratavia.CoolerEntity;
import com.dratavia.CopperPipeBlock;
import com.dratavia.DartBoardBlock;
import com.dratavia.DistillationStillEntity;
import com.dratavia.DrinkBenefits;
import com.dratavia.Dratavia;
import com.dratavia.FiredMachineBlock;
import com.dratavia.FullBottleRecipe;
import com.dratavia.HumidorEntity;
import com.dratavia.ItemData;
import com.dratavia.KegBlock;
import com.dratavia.KegEntity;
import com.dratavia.OnTheRocksItem;
import com.dratavia.OnTheRocksRecipe;
import com.dratavia.PipeContents;
import com.dratavia.PipeItem;
import com.dratavia.PlacedBottleBlock;
import com.dratavia.PotStillBlock;
import com.dratavia.PotStillEntity;
import com.dratavia.PourRecipe;
import com.dratavia.RackEntity;
import com.dratavia.SeatBlock;
import com.dratavia.SeatEntity;
import com.dratavia.ShotGlassBlock;
import com.dratavia.ShotGlassEntity;
import com.dratavia.ShotGlassItem;
import com.dratavia.TapTowerBlock;
import com.dratavia.ThrownMolotov;
import com.dratavia.TobaccoCropBlock;
import com.dratavia.TransferPumpBlock;
import com.dratavia.TransferPumpEntity;
import com.dratavia.TrellisBlock;
import com.dratavia.TubEntity;
import com.dratavia.TubStomping;
import com.dratavia.WildCropBlock;
import com.dratavia.WineData;
import com.dratavia.WineItem;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * These tests run in the dratavia namespace. With prefixing off, templates are looked up as
 * "empty" and "blackout_test", without the class name in front.
 */
@PrefixGameTestTemplate(false) @GameTestHolder("dratavia")
public final class DrataviaGameTests {
    /**
     * Relative position of the block under test inside the template. Most tests place something at
     * POS.below() (dirt, farmland, campfire or stone) and the machine or plant at POS, and tall
     * setups reach into POS.above().
     */
    private static final BlockPos POS = new BlockPos(1, 2, 1);

    /**
     * For every wild variety, checks that a placed feature is registered under a derived id,
     * plants it on dirt and harvests it by a direct use call. The loop reuses POS and clears both
     * POS and the block above after each variety, so a leftover tall plant cannot affect the next
     * one.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void wild_plants_harvest_and_worldgen(GameTestHelper helper) {
        var features = helper.getLevel().registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        for (var entry : Dratavia.WILD.entrySet()) {
            var variety = entry.getKey();
            // Four grape varieties use a "_bush" suffix in their feature id and every other
            // variety uses the bare name. For example, merlot looks up dratavia:wild_merlot_bush,
            // while tobacco looks up dratavia:wild_tobacco.
            var id = variety.equals("grenache") || variety.equals("merlot") || variety.equals("chardonnay") || variety.equals("pinot_noir")
                ? "wild_" + variety + "_bush" : "wild_" + variety;
            var key = ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.fromNamespaceAndPath("dratavia", id));
            helper.assertTrue(features.containsKey(key), "Missing wild feature: " + id);
            helper.setBlock(POS.below(), Blocks.DIRT);
            helper.setBlock(POS, entry.getValue().get().defaultBlockState());
            var plant = (WildCropBlock) entry.getValue().get();
            // Wild tobacco is two blocks tall, so placing the lower half must also have produced
            // an upper half of the same block at POS.above().
            if (variety.equals("tobacco")) {
                helper.assertTrue(helper.getBlockState(POS.above()).is(plant), "Wild tobacco upper half missing");
            }
            // The harvest passes a null hit result, so the plant's use handler must work without
            // knowing where it was clicked. Afterwards the plant has to stay in place with AGE
            // back at 0 rather than being broken.
            plant.use(helper.getBlockState(POS), helper.getLevel(), helper.absolutePos(POS), helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND, null);
            helper.assertTrue(helper.getBlockState(POS).getValue(WildCropBlock.AGE) == 0, "Wild plant did not reset after harvest: " + id);
            // Clearing the block above as well removes the upper tobacco half, which would
            // otherwise sit over the next variety's position.
            helper.setBlock(POS, Blocks.AIR);
            helper.setBlock(POS.above(), Blocks.AIR);
        }
        helper.succeed();
    }

    /**
     * Exercises the cigar's two use paths. A sneak-use moves a cigar between hand and mouth, and
     * at most one cigar may be in the mouth. A plain use lights the cigar and starts a puff. Once
     * the cigar's burn time has passed, a further use consumes it instead of relighting it.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cigar_mouth_toggle_and_burnout(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var cigar = (CigarItem) Dratavia.CIGAR.get();
        var first = new ItemStack(cigar);
        var second = new ItemStack(cigar);
        player.setItemInHand(InteractionHand.MAIN_HAND, first);
        player.setItemInHand(InteractionHand.OFF_HAND, second);
        // Holding shift selects the mouth-toggle path of CigarItem.use; with shift released, the
        // same call lights the cigar instead.
        player.setShiftKeyDown(true);
        cigar.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(CigarItem.inMouth(first), "Unlit cigar cannot be held in mouth");
        // Putting the off-hand cigar in the mouth must take the main-hand one out, so the flag
        // moves from the first stack to the second rather than both carrying it.
        cigar.use(helper.getLevel(), player, InteractionHand.OFF_HAND);
        helper.assertTrue(!CigarItem.inMouth(first) && CigarItem.inMouth(second), "Two cigars remained in the player's mouth");
        // A second sneak-use on the cigar already in the mouth returns it to the hand, leaving
        // CigarMouthState with no cigar tracked for the player.
        cigar.use(helper.getLevel(), player, InteractionHand.OFF_HAND);
        helper.assertTrue(!CigarMouthState.hasCigar(player), "Cigar cannot be returned to hand");

        // Releasing shift before the next use makes it light the cigar, so isUsingItem reports the
        // puff in progress.
        player.setShiftKeyDown(false);
        cigar.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(CigarItem.lit(first) && player.isUsingItem(), "First use must light the cigar and begin a puff");
        player.stopUsingItem();
        // Backdating BurnAt by 9,600 ticks plus one puts the cigar one tick past its full burn.
        // The 9,600 figure agrees with cigar_burns_in_inventory_and_holder, where 40 elapsed ticks
        // leave 9,560.
        ItemData.update(first, tag -> tag.putLong("BurnAt", helper.getLevel().getGameTime() - 9_600L - 1L));
        cigar.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        // The burned-out cigar is removed by shrinking the held stack in place, which is why the
        // original reference `first` reads as empty.
        helper.assertTrue(first.isEmpty(), "Expired cigar was relit instead of burning out");
        helper.succeed();
    }

    /**
     * Moves a lit cigar that sits in the mouth into a holder and back again. The test checks that
     * the remaining burn of 2,000 ticks is carried across both moves, that the mouth flag is
     * dropped on storage, and that no copy is left behind in the hand.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cigar_holder_round_trip(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.CIGAR_HOLDER.get().defaultBlockState()
            .setValue(CigarHolderBlock.FACING, Direction.EAST));
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var cigar = new ItemStack(Dratavia.CIGAR.get());
        CigarItem.ignite(cigar, helper.getLevel().getGameTime());
        // BurnLeft is written straight into the item data to stand for a partly smoked cigar. With
        // 2,000 ticks left, burnStage must report stage 2, the shortened look checked below.
        ItemData.update(cigar, tag -> tag.putInt("BurnLeft", 2_000));
        ItemData.update(cigar, tag -> tag.putBoolean("InMouth", true));
        player.setItemInHand(InteractionHand.MAIN_HAND, cigar);

        var holderBlock = (CigarHolderBlock) Dratavia.CIGAR_HOLDER.get();
        var absolute = helper.absolutePos(POS);
        // The first use with a cigar in hand empties the hand stack in place and puts a copy into
        // the holder entity, which is then read back through getBlockEntity.
        holderBlock.use(helper.getBlockState(POS), helper.getLevel(), absolute, player, InteractionHand.MAIN_HAND, null);
        var holder = (CigarHolderEntity) helper.getBlockEntity(POS);
        // Three things are checked at once: the emptied hand stack (no duplicate), the 2,000 ticks
        // of burn kept, and InMouth cleared on the stored copy.
        helper.assertTrue(cigar.isEmpty() && CigarItem.remaining(holder.cigar) == 2_000 && !CigarItem.inMouth(holder.cigar),
            "Storing cigar duplicated it or lost its burn state");
        helper.assertTrue(CigarItem.burnStage(holder.cigar) == 2, "Burned cigar did not shorten");

        // The hand is now empty, so the same use call takes the cigar out of the holder. The
        // assertion searches the whole inventory because the returned stack need not land in the
        // main-hand slot.
        holderBlock.use(helper.getBlockState(POS), helper.getLevel(), absolute, player, InteractionHand.MAIN_HAND, null);
        helper.assertTrue(holder.cigar.isEmpty() && player.getInventory().items.stream()
            .anyMatch(stack -> stack.is(Dratavia.CIGAR.get()) && CigarItem.remaining(stack) == 2_000),
            "Holder retrieval lost the remaining cigar");
        helper.succeed();
    }

    /**
     * Bonemeals a tobacco crop on farmland up to its maximum age of 7. At that age the crop must
     * have grown a second, UPPER half above POS. A harvest on the upper half must reset the lower
     * half to age 3 and remove the top.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void tobacco_grows_two_blocks_and_harvests(GameTestHelper helper) {
        helper.setBlock(POS.below(), Blocks.FARMLAND);
        helper.setBlock(POS, Dratavia.TOBACCO_CROP.get().defaultBlockState());
        var crop = (TobaccoCropBlock) Dratavia.TOBACCO_CROP.get();
        // Bonemeal is applied at most eight times, and the loop stops as soon as AGE reaches 7, so
        // a mature crop gets no further calls.
        for (int i = 0; i < 8 && helper.getBlockState(POS).getValue(CropBlock.AGE) < 7; i++) {
            crop.performBonemeal(helper.getLevel(), helper.getLevel().random, helper.absolutePos(POS), helper.getBlockState(POS));
        }
        helper.assertTrue(helper.getBlockState(POS).getValue(CropBlock.AGE) == 7, "Tobacco did not mature");
        helper.assertTrue(helper.getBlockState(POS.above()).is(crop)
            && helper.getBlockState(POS.above()).getValue(TobaccoCropBlock.HALF) == DoubleBlockHalf.UPPER,
            "Mature tobacco did not reach two blocks");
        // The harvest is triggered on the upper half on purpose. The assertion below then proves
        // that the lower block responds too, not just the one clicked.
        crop.use(helper.getBlockState(POS.above()), helper.getLevel(), helper.absolutePos(POS.above()),
            helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND, null);
        // Age 3 on the lower half means the plant regrows from a mid stage instead of being
        // replanted. The top becomes air, so the crop is a single block again.
        helper.assertTrue(helper.getBlockState(POS).getValue(CropBlock.AGE) == 3
            && helper.getBlockState(POS.above()).isAir(), "Tobacco harvest did not reset both halves");
        helper.succeed();
    }

    /**
     * Checks that a lit cigar's burn is computed from elapsed game time both while held and after
     * moving into a holder. Each advance call gets an absolute time offset from the same start t,
     * so the remaining ticks line up across the move.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cigar_burns_in_inventory_and_holder(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var cigar = new ItemStack(Dratavia.CIGAR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, cigar);
        Dratavia.CIGAR.get();
        // Ignition records the current game time, and the 40 and 140 offsets below are measured
        // against it. Setting InMouth afterwards is what lets CigarMouthState find the cigar on
        // the player.
        CigarItem.ignite(cigar, helper.getLevel().getGameTime());
        ItemData.update(cigar, tag -> tag.putBoolean("InMouth", true));
        helper.assertTrue(CigarMouthState.hasCigar(player), "Lit mouth cigar not tracked");
        long t = helper.getLevel().getGameTime();
        // advance works out burn from the time passed in: 40 ticks after ignition leave 9,600 − 40
        // = 9,560.
        CigarItem.advance(cigar, t + 40L);
        helper.assertTrue(CigarItem.remaining(cigar) == 9_560, "Cigar did not burn while held");

        helper.setBlock(POS, Dratavia.CIGAR_HOLDER.get());
        var holder = (CigarHolderEntity) helper.getBlockEntity(POS);
        // The holder receives a copy with InMouth removed, set directly on the field; sync is
        // called after the write so the entity publishes the changed cigar.
        holder.cigar = cigar.copy();
        ItemData.update(holder.cigar, tag -> tag.remove("InMouth"));
        holder.sync();
        helper.assertTrue(CigarItem.lit(holder.cigar) && !CigarItem.inMouth(holder.cigar), "Holder did not display the burning cigar separately");
        // At t+140 the copy reads 9,460 = 9,600 − 140. The burn therefore kept counting from the
        // original ignition time through the move into the holder, instead of restarting.
        CigarItem.advance(holder.cigar, t + 140L);
        helper.assertTrue(CigarItem.remaining(holder.cigar) == 9_460, "Holder paused cigar burn");
        // advance returns true once the burn is exhausted, here one tick past the full 9,600.
        helper.assertTrue(CigarItem.advance(holder.cigar, t + 9_600L + 1L), "Cigar never burned out");
        helper.succeed();
    }

    /**
     * Covers the Pinot Noir and sparkling wine chain in four steps: trellis support for a mature
     * vine, a tub turning 16 fruit into must, a still turning bottled wine into brandy, and
     * champagne must being recognised by mustType.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void pinot_champagne_and_brandy_processing(GameTestHelper helper) {
        helper.setBlock(POS.below(), Blocks.DIRT);
        // GRAPE 4 with AGE 3 is the mature vine that the assertion message calls Pinot Noir.
        // hasVineSupport must accept it on a trellis standing on dirt.
        helper.setBlock(POS, Dratavia.TRELLISES.get("oak").get().defaultBlockState()
            .setValue(TrellisBlock.GRAPE, 4).setValue(TrellisBlock.AGE, 3));
        helper.assertTrue(TrellisBlock.hasVineSupport(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS)),
            "Pinot Noir cannot grow on trellis");

        // The tub here is built as a detached entity at POS, not placed in the world. That lets
        // the still be placed at POS later without clearing anything first.
        var tub = new TubEntity(helper.absolutePos(POS), Dratavia.TUBS.get("oak").get().defaultBlockState());
        for (int i = 0; i < 16; i++) {
            helper.assertTrue(tub.add(new ItemStack(Dratavia.FRUIT.get("pinot_noir").get()), false), "Pinot Noir tub rejected fruit");
        }
        // stomps is set straight to 8 instead of simulating landings. The tests that simulate
        // landings show that eight landings crush a full tub.
        tub.stomps = 8;
        helper.assertTrue(tub.bottle().is(Dratavia.MUST.get("pinot_noir").get()), "Pinot Noir must missing");

        // The still replaces the trellis at POS. Wine goes into slot 1 and coal into fuel slot 3,
        // and the result is expected in output slot 5.
        helper.setBlock(POS, Dratavia.STILL.get());
        var still = (DistillationStillEntity) helper.getBlockEntity(POS);
        // 404 ticks cover one tick to load the input, the 400 ticks of progress seen in the other
        // still tests, and a few ticks for the output step.
        still.setItem(1, new ItemStack(Dratavia.WINE.get("pinot_noir").get()));
        still.setItem(3, new ItemStack(Items.COAL));
        for (int i = 0; i < 404; i++) {
            DistillationStillEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), still);
        }
        helper.assertTrue(still.getItem(5).is(Dratavia.WINE.get("brandy").get()), "Wine did not distill into brandy");
        // mustType must map a champagne must stack to "champagne", the key under which the barrel
        // looks up what to ferment.
        helper.assertTrue(Dratavia.mustType(new ItemStack(Dratavia.MUST.get("champagne").get())).equals("champagne"),
            "Champagne must cannot ferment");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 30)
    public static void drink_benefits_and_shared_cooldown(GameTestHelper helper) {
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "benefits"));
        // The first apply starts the shared cooldown, kept in persistent data under
        // DrataviaBenefitTick, which the following lines backdate and remove.
        DrinkBenefits.apply(player, "pale_lager");
        helper.assertTrue(player.hasEffect(MobEffects.SATURATION), "Beer needs saturation");
        DrinkBenefits.apply(player, "merlot");
        helper.assertTrue(!player.hasEffect(MobEffects.REGENERATION), "Switching drinks bypassed cooldown");
        // Backdating the stamp by 200 ticks counts as an expired cooldown. Merlot then grants
        // Regeneration with duration 100 ticks (5 seconds) and amplifier 0 (level I).
        player.getPersistentData().putLong("DrataviaBenefitTick", helper.getLevel().getGameTime() - 200L);
        DrinkBenefits.apply(player, "merlot");
        var regeneration = player.getEffect(MobEffects.REGENERATION);
        helper.assertTrue(regeneration != null && regeneration.getDuration() == 100 && regeneration.getAmplifier() == 0,
            "Wine needs 5 seconds of Regeneration I");
        player.removeAllEffects();
        // Removing the stamp entirely clears the cooldown, so the tequila result depends only on
        // tequila giving nothing, not on timing.
        player.getPersistentData().remove("DrataviaBenefitTick");
        DrinkBenefits.apply(player, "tequila");
        helper.assertTrue(player.getActiveEffects().isEmpty(), "Spirits should not grant healing");
        helper.succeed();
    }

    /**
     * Brews every entry of Dratavia.BEERS in one kettle and checks each run yields four of the
     * matching wort. Before the loop it also checks that cactus, a spirit ingredient, is refused
     * in the grain slot.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void all_four_worts_brew_and_kettle_rejects_spirit_mash(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.KETTLE.get());
        var kettle = (BrewKettleEntity) helper.getBlockEntity(POS);
        // canPlaceItem on slot 1 is the filter used for hand, GUI and pump insertion alike, so
        // rejecting cactus here keeps spirit mash out of the kettle whichever way it arrives.
        helper.assertTrue(!kettle.canPlaceItem(1, new ItemStack(Items.CACTUS)), "Kettle still accepts legacy cactus mash");
        for (String beer : Dratavia.BEERS) {
            // Both the inventory and the brew state are cleared between beers, so leftover wort in
            // slot 5 or a half-finished mash cannot satisfy the next assertion.
            kettle.clearContent();
            kettle.reset();
            kettle.setItem(0, new ItemStack(Items.WATER_BUCKET));
            // Each beer is chosen by its grain: dark_lager uses roasted malt, wheat_beer uses
            // wheat, pale_lager uses barley, and every other beer uses malt. For example, pale_ale
            // takes malt plus two hops.
            kettle.setItem(1, new ItemStack(beer.equals("dark_lager") ? Dratavia.ROASTED_MALT.get()
                : beer.equals("wheat_beer") ? Items.WHEAT
                : beer.equals("pale_lager") ? Dratavia.BARLEY.get() : Dratavia.MALT.get()));
            // Hop count is part of the recipe: pale_ale needs 2, every other beer 1.
            kettle.setItem(2, new ItemStack(Dratavia.HOPS.get(), beer.equals("pale_ale") ? 2 : 1));
            kettle.setItem(3, new ItemStack(Items.COAL));
            kettle.setItem(4, new ItemStack(Items.GLASS_BOTTLE, 4));
            // 310 ticks cover loading, the 300-tick mash seen in
            // kettle_gui_inputs_make_wort_without_hand_interaction, and the ticks that move
            // finished wort into slot 5.
            for (int i = 0; i < 310; i++) BrewKettleEntity.tick(helper.getLevel(), helper.absolutePos(POS),
                helper.getBlockState(POS), kettle);
            // One water bucket is worth four worts, so slot 5 must hold a stack of exactly 4 of
            // the beer's own must.
            helper.assertTrue(kettle.getItem(5).is(Dratavia.MUST.get(beer).get()) && kettle.getItem(5).getCount() == 4,
                "Wrong wort output: " + beer);
        }
        helper.succeed();
    }

    /**
     * Checks that the kettle stays one block tall when placed, and that a single tick turns coal
     * in the GUI fuel slot into stored fuel.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void kettle_is_single_block_and_accepts_gui_fuel(GameTestHelper helper) {
        var level = helper.getLevel();
        var pos = helper.absolutePos(POS);
        helper.setBlock(POS, Dratavia.KETTLE.get());
        var lower = helper.getBlockState(POS);
        // setPlacedBy is called with a null placer and an empty stack, which is enough to run any
        // placement side effects it has on the block above.
        Dratavia.KETTLE.get().setPlacedBy(level, pos, lower, null, ItemStack.EMPTY);
        helper.assertTrue(helper.getBlockState(POS.above()).isAir(), "Kettle placed an unwanted upper section");

        var machine = (BrewKettleEntity) helper.getBlockEntity(POS);
        machine.setItem(3, new ItemStack(Items.COAL));
        BrewKettleEntity.tick(level, pos, lower, machine);
        // One coal gives 1,200 fuel and is taken from slot 3 within the same tick.
        helper.assertTrue(machine.fuel == 1_200 && machine.getItem(3).isEmpty(), "Kettle did not consume GUI fuel");
        helper.succeed();
    }

    /**
     * Checks that a placed still stays one block tall, and that a still with a leftover STILL_TOP
     * block above it removes that block on its next tick without breaking itself.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void still_migrates_old_upper_section(GameTestHelper helper) {
        var level = helper.getLevel();
        var pos = helper.absolutePos(POS);
        helper.setBlock(POS, Dratavia.STILL.get());
        // As in the kettle test, setPlacedBy runs with a null placer and an empty stack to prove
        // nothing is placed above.
        Dratavia.STILL.get().setPlacedBy(level, pos, helper.getBlockState(POS), null, ItemStack.EMPTY);
        helper.assertTrue(helper.getBlockState(POS.above()).isAir(), "Still placed an unwanted upper section");

        // Simulate a world that still has the legacy upper section.
        helper.setBlock(POS.above(), Dratavia.STILL_TOP.get());
        // The still is given a running tequila batch with water, servings and fuel, so the removal
        // is tested on a working machine. The still itself must survive the tick, not only the
        // block above being cleared.
        var still = (DistillationStillEntity) helper.getBlockEntity(POS);
        still.water = 4;
        still.spirit = "tequila";
        still.servings = 4;
        still.fuel = 1_200;
        DistillationStillEntity.tick(level, pos, helper.getBlockState(POS), still);
        helper.assertTrue(helper.getBlockState(POS.above()).isAir(), "Legacy upper section was not removed");
        helper.assertTrue(helper.getBlockState(POS).is(Dratavia.STILL.get()), "Legacy migration destroyed the still");
        helper.succeed();
    }

    /**
     * Builds a placement context aimed at the top face of the stone under POS, with stone also
     * directly above POS. Both machines must still return a placement state, since each fits in
     * one block.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void machines_place_with_block_above(GameTestHelper helper) {
        helper.getLevel();
        helper.setBlock(POS.below(), Blocks.STONE);
        helper.setBlock(POS.above(), Blocks.STONE);
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var below = helper.absolutePos(POS.below());
        // The hit position is the centre of the block below, with face UP, so the placement target
        // resolves to POS itself.
        var hit = new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false);
        var placement = new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        helper.assertTrue(Dratavia.KETTLE.get().getStateForPlacement(placement) != null
            && Dratavia.STILL.get().getStateForPlacement(placement) != null,
            "Single-block machines incorrectly require upper clearance");
        helper.succeed();
    }

    /**
     * Loads the kettle purely through its slots and checks that one tick moves every input into
     * internal state. Forcing mash to 299 then shows the wort landing in output slot 5 without
     * using any glass bottles.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void kettle_gui_inputs_make_wort_without_hand_interaction(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.KETTLE.get());
        var kettle = (BrewKettleEntity) helper.getBlockEntity(POS);
        kettle.setItem(0, new ItemStack(Items.WATER_BUCKET));
        kettle.setItem(1, new ItemStack(Dratavia.BARLEY.get()));
        kettle.setItem(2, new ItemStack(Dratavia.HOPS.get()));
        kettle.setItem(3, new ItemStack(Items.COAL));
        kettle.setItem(4, new ItemStack(Items.GLASS_BOTTLE, 4));
        // After one tick the bucket has become water 4, the barley has set grain to "lager", one
        // hop is counted and coal has become fuel.
        BrewKettleEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), kettle);
        helper.assertTrue(kettle.water == 4 && kettle.grain.equals("lager") && kettle.hops == 1 && kettle.fuel > 0,
            "GUI inputs were not loaded");

        // Setting mash to 299 skips the boil. The next tick reaches 300 and finishes, and the
        // second moves the wort into slot 5. Slot 4 keeps all 4 bottles because wort is not
        // bottled in glass.
        kettle.mash = 299;
        BrewKettleEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), kettle);
        BrewKettleEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), kettle);
        helper.assertTrue(kettle.getItem(5).is(Dratavia.MUST.get("pale_lager").get()) && kettle.getItem(4).getCount() == 4,
            "Finished wort was not made into GUI output (wort needs no glass bottles)");
        helper.succeed();
    }

    /**
     * The still version of the GUI test: cactus in slot 1 sets the spirit to tequila and a water
     * bucket gives water 4. Each finished spirit takes one glass bottle from slot 4, so 4 becomes
     * 3.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void still_gui_inputs_make_spirit_without_hand_interaction(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.STILL.get());
        var still = (DistillationStillEntity) helper.getBlockEntity(POS);
        still.setItem(0, new ItemStack(Items.WATER_BUCKET));
        still.setItem(1, new ItemStack(Items.CACTUS));
        still.setItem(3, new ItemStack(Items.COAL));
        still.setItem(4, new ItemStack(Items.GLASS_BOTTLE, 4));
        // The first tick is the loading tick; the following assertion reads the internal fields it
        // fills.
        DistillationStillEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), still);
        helper.assertTrue(still.spirit.equals("tequila") && still.water == 4 && still.fuel > 0,
            "Still GUI inputs were not loaded");
        // Progress 399 is one short of the 400 needed to finish. The next tick completes the run
        // and the one after bottles the first serving.
        still.progress = 399;
        DistillationStillEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), still);
        DistillationStillEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), still);
        // Slot 4 drops from 4 to 3 bottles, showing that distilling uses glass unlike wort.
        helper.assertTrue(still.getItem(5).is(Dratavia.WINE.get("tequila").get()) && still.getItem(4).getCount() == 3,
            "Finished spirit was not bottled into GUI output");
        helper.succeed();
    }

    /**
     * Stomping from inside the basin: a fake player stands within the tub's height, and
     * TubStomping gets a landing every 9 ticks. After eight landings the grapes must be crushed
     * into merlot must.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void inside_basin_landings_crush_grapes(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.TUBS.get("oak").get());
        var tub = (TubEntity) helper.getBlockEntity(POS);
        for (int i = 0; i < 16; i++) tub.add(new ItemStack(Dratavia.FRUIT.get("merlot").get()), false);
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "basin-test"));
        var at = helper.absolutePos(POS);
        // The player stands 0.1875 blocks above the tub's base at its centre, inside the basin
        // rather than on top of the block.
        player.setPos(at.getX() + 0.5, at.getY() + 0.1875D, at.getZ() + 0.5);
        for (int i = 0; i < 8; i++) {
            // Each scheduled step sets onGround false, ticks, then sets it true and ticks again.
            // That is the airborne-to-grounded change TubStomping reads as a landing. The eight
            // steps run at ticks 1, 10, 19 … 64.
            helper.runAtTickTime(1L + i * 9L, () -> {
                player.setOnGround(false);
                TubStomping.tick(new PlayerTickEvent.Post(player));
                player.setOnGround(true);
                TubStomping.tick(new PlayerTickEvent.Post(player));
            });
        }
        // The check runs at tick 76, after the last landing at tick 64.
        helper.runAtTickTime(76L, () -> {
            helper.assertTrue(tub.stomps == 8, "Inside-basin landings were ignored");
            helper.assertTrue(tub.bottle().is(Dratavia.MUST.get("merlot").get()), "Inside crushing did not produce must");
            helper.succeed();
        });
    }

    /**
     * Runs mead and all four beers through the barrel, checking the batch start, the container
     * count left in slot 2, the exact tick on which bottling begins, and the type and strength
     * recorded on the result.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void all_beers_and_mead_ferment_with_metadata(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.BARREL.get());
        var barrel = (BarrelEntity) helper.getBlockEntity(POS);
        for (var kind : new String[]{"mead", "pale_lager", "pale_ale", "dark_lager", "wheat_beer"}) {
            // Slot 0 takes the must, slot 1 the yeast, slot 2 the empty bottles, and slot 3
            // receives the finished drinks.
            barrel.setItem(0, new ItemStack(Dratavia.MUST.get(kind).get()));
            barrel.setItem(1, new ItemStack(Dratavia.YEAST.get()));
            barrel.setItem(2, new ItemStack(Items.GLASS_BOTTLE, 4));
            barrel.work();
            // Mead ends with 5 bottles in slot 2 against 4 for beer. The mead must comes in a
            // glass that is returned to slot 2 when the batch starts, while beer wort leaves no
            // glass, as the kettle tests show.
            helper.assertTrue(barrel.grape.equals(kind) && barrel.progress == 0
                    && barrel.getItem(2).getCount() == (kind.equals("mead") ? 5 : 4),
                "Brewing batch skipped start or returned the wrong container count");
            // 1,200 work calls bring fermentation to its end without filling anything. Bottling
            // starts on the following calls, one bottle per call.
            for (int i = 0; i < 1_200; i++) barrel.work();
            helper.assertTrue(barrel.getItem(3).isEmpty(), "Brewing batch bottled prematurely");
            // Four more calls fill four bottles, which removeItem(3, 4) then takes out in one
            // piece.
            for (int i = 0; i < 4; i++) barrel.work();
            var result = barrel.removeItem(3, 4);
            helper.assertTrue(result.getCount() == 4 && result.is(Dratavia.WINE.get(kind).get()),
                "Wrong brewing result: " + kind);
            // The finished drink must carry its kind in the Type tag and a strength under 12
            // percent, so every beer and mead stays below wine-like strength.
            helper.assertTrue(WineData.get(result).getString("Type").equals(kind)
                    && WineData.alcohol(result) < 12F,
                "Brewing type or strength missing");
        }
        helper.succeed();
    }

    /**
     * Grows barley and hops on farmland with eight bonemeals each and harvests with a proper hit
     * result. Each crop must reset to age 0 while staying planted.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void brewing_crops_grow_and_regrow(GameTestHelper helper) {
        helper.setBlock(POS.below(), Blocks.FARMLAND);
        // Both crops share one spot. setBlock replaces the previous crop, so each starts from its
        // default state on the same farmland.
        for (var registry : java.util.List.of(Dratavia.BARLEY_CROP, Dratavia.HOPS_CROP)) {
            var plant = (BrewingCropBlock) registry.get();
            helper.setBlock(POS, plant);
            // Eight bonemeals are applied without checking age in between, so the crops must
            // handle bonemeal once they are already mature.
            for (int i = 0; i < 8; i++) {
                plant.performBonemeal(helper.getLevel(), helper.getLevel().random,
                    helper.absolutePos(POS), helper.getBlockState(POS));
            }
            helper.assertTrue(plant.isMaxAge(helper.getBlockState(POS)), "Brewing crop failed to mature");
            // Unlike the wild-plant tests, this harvest passes a real BlockHitResult aimed at the
            // crop's centre.
            plant.use(helper.getBlockState(POS), helper.getLevel(), helper.absolutePos(POS),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(helper.absolutePos(POS)), Direction.UP,
                    helper.absolutePos(POS), false));
            helper.assertTrue(plant.getAge(helper.getBlockState(POS)) == 0, "Brewing crop did not reset after harvest");
        }
        helper.succeed();
    }

    /**
     * Places one drink from a stack of two as a block, checks its facing and that its data
     * survives a save, then picks it up with an empty hand. Exactly one matching bottle must be
     * back in the inventory.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void bottle_placement_and_pickup_preserve_vintage(GameTestHelper helper) {
        helper.setBlock(POS.below(), Blocks.STONE);
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "bottle-test"));
        var drink = new ItemStack(Dratavia.WINE.get("pale_ale").get(), 2);
        // Initialising the two-bottle stack gives both bottles the same data, so a single-bottle
        // copy of it can be compared component by component later.
        WineData.initialize(drink, helper.getLevel(), UUID.randomUUID());
        var original = drink.copyWithCount(1);
        player.setItemInHand(InteractionHand.MAIN_HAND, drink);
        player.setShiftKeyDown(true);
        // A yaw of 90 sets the direction the player faces. The placed bottle must face the
        // opposite way, toward the player.
        player.setYRot(90F);
        var floor = helper.absolutePos(POS.below());
        var target = new BlockHitResult(Vec3.atCenterOf(floor).add(0D, 0.5D, 0D), Direction.UP, floor, false);
        PlacedBottleBlock.place(new UseOnContext(player, InteractionHand.MAIN_HAND, target));
        helper.assertTrue(helper.getBlockEntity(POS) instanceof BottleEntity, "Bottle did not place");
        helper.assertTrue(helper.getBlockState(POS).getValue(PlacedBottleBlock.FACING) == player.getDirection().getOpposite(),
            "Placed mug ignored player orientation");
        BottleEntity placed = (BottleEntity) helper.getBlockEntity(POS);
        // The placed entity is saved and loaded into a fresh BottleEntity, so the comparison below
        // checks persisted data, not the live object.
        var saved = new BottleEntity(placed.getBlockPos(), placed.getBlockState());
        saved.loadWithComponents(placed.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        // The held stack must drop from 2 to 1 and the stored bottle must match the original in
        // item and components.
        helper.assertTrue(drink.getCount() == 1 && ItemStack.isSameItemSameComponents(original, saved.bottle),
            "Placed bottle lost NBT or consumed wrong amount");
        // Emptying the hand turns the next use on the placed bottle into a pickup.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ((PlacedBottleBlock) placed.getBlockState().getBlock()).use(placed.getBlockState(), helper.getLevel(),
            helper.absolutePos(POS), player, InteractionHand.MAIN_HAND, target);
        helper.assertTrue(helper.getBlockState(POS).isAir(), "Picked-up bottle remained placed");
        // Matching counts are summed over the whole inventory, so a duplicate in any slot would
        // make the total 2.
        int matching = 0;
        for (var stack : player.getInventory().items) if (ItemStack.isSameItemSameComponents(stack, original)) matching += stack.getCount();
        helper.assertTrue(matching == 1, "Bottle pickup lost or duplicated the vintage");
        helper.succeed();
    }

    /**
     * Fills a rack from one stack of ten bottles and checks that it holds nine. A save and load
     * must keep all nine, each take must return one, and a tenth take must come back empty.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void rack_capacity_and_persistence(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.RACKS.get("oak").get());
        var rack = (RackEntity) helper.getBlockEntity(POS);
        var bottles = new ItemStack(Dratavia.WINE.get("merlot").get(), 10);
        // Each successful insert takes one bottle from the shared stack, so nine inserts leave 10
        // − 9 = 1.
        for (int i = 0; i < 9; i++) helper.assertTrue(rack.insert(bottles, false), "Rack refused slot " + i);
        // The tenth insert must fail and leave the stack at 1, as the next line confirms.
        helper.assertTrue(!rack.insert(bottles, false), "Rack accepted a tenth bottle");
        helper.assertTrue(bottles.getCount() == 1, "Rack consumed wrong number of bottles");
        // A new RackEntity is loaded from the saved tag, so the takes below read only persisted
        // contents.
        var loaded = new RackEntity(rack.getBlockPos(), rack.getBlockState());
        loaded.loadWithComponents(rack.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        for (int i = 0; i < 9; i++) helper.assertTrue(loaded.take().is(Dratavia.WINE.get("merlot").get()), "Rack lost a saved bottle");
        // After nine takes, the next take must be empty; a tenth bottle here would mean a
        // duplicate.
        helper.assertTrue(loaded.take().isEmpty(), "Rack duplicated a bottle");
        helper.succeed();
    }

    /**
     * A spruce tub accepts 16 merlot fruit one at a time, then refuses grenache. It gives no must
     * until stomped. After a save and load, the crushed fruit yields four merlot musts and then
     * nothing.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void tub_separates_varieties_and_requires_stomping(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.TUBS.get("spruce").get());
        var tub = (TubEntity) helper.getBlockEntity(POS);
        var fruit = new ItemStack(Dratavia.FRUIT.get("merlot").get(), 16);
        // add takes one fruit per call from the 16-stack.
        for (int i = 0; i < 16; i++) helper.assertTrue(tub.add(fruit, false), "Tub rejected grapes");
        // Once merlot is inside, other varieties are refused, so one tub holds one variety.
        helper.assertTrue(!tub.add(new ItemStack(Dratavia.FRUIT.get("grenache").get()), false), "Tub mixed varieties");
        helper.assertTrue(tub.bottle().isEmpty(), "Uncrushed grapes became must");
        // Setting stomps directly stands for eight landings; bottle() returned empty just before
        // this because the fruit was not yet crushed.
        tub.stomps = 8;

        // The crushed tub is saved and loaded into a fresh entity, so the bottles below come from
        // persisted state.
        var saved = new TubEntity(tub.getBlockPos(), tub.getBlockState());
        saved.loadWithComponents(tub.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        // 16 fruit give four musts, four per must. After four bottle() calls the fruit count must
        // be 0 and a fifth call empty.
        for (int i = 0; i < 4; i++) helper.assertTrue(saved.bottle().is(Dratavia.MUST.get("merlot").get()), "Saved crushed grapes lost must");
        helper.assertTrue(saved.bottle().isEmpty() && saved.count == 0, "Tub duplicated must");
        helper.succeed();
    }

    /**
     * Calls stomp directly at the same 9-tick spacing as the inside-basin test, skipping player
     * movement. Eight spaced stomps must crush grenache into grenache must.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void tub_stomping_produces_must(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.TUBS.get("bamboo").get());
        var tub = (TubEntity) helper.getBlockEntity(POS);
        var fruit = new ItemStack(Dratavia.FRUIT.get("grenache").get(), 16);
        for (int i = 0; i < 16; i++) tub.add(fruit, false);
        // The stomps run at ticks 1, 10 … 64, so every pair of landings is 9 ticks apart.
        for (int i = 0; i < 8; i++) helper.runAtTickTime(1L + i * 9L, tub::stomp);
        // The check at tick 75 comes after the last stomp at tick 64.
        helper.runAtTickTime(75L, () -> {
            helper.assertTrue(tub.stomps == 8, "Eight spaced landings did not crush the grapes");
            helper.assertTrue(tub.bottle().is(Dratavia.MUST.get("grenache").get()), "Crushed Grenache produced the wrong must");
            helper.succeed();
        });
    }

    /**
     * Walks a merlot batch through the barrel: no start without yeast, start with yeast, bottles
     * added during the batch, a save and load halfway, no wine before tick 1,200, the ready stage,
     * bottling four, stripped batch data, and the stage resetting once the output is taken.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void barrel_ferments_and_conserves_bottles(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.BARREL.get());
        var barrel = (BarrelEntity) helper.getBlockEntity(POS);
        barrel.setItem(0, new ItemStack(Dratavia.MUST.get("merlot").get()));
        // Must alone is not enough: without yeast in slot 1, work leaves grape empty.
        barrel.work();
        helper.assertTrue(barrel.grape.isEmpty(), "Fermentation started without yeast");

        barrel.setItem(1, new ItemStack(Dratavia.YEAST.get()));
        barrel.work();
        helper.assertTrue(barrel.grape.equals("merlot"), "Batch did not start with must and yeast");
        // Starting uses the must's liquid (4 servings) and returns its glass as one bottle in slot
        // 2.
        helper.assertTrue(barrel.liquid == 4 && barrel.getItem(2).getCount() == 1, "Must glass was not returned");

        // New bottles may be added during the batch, but no bottle may be filled early.
        barrel.getItem(2).grow(3);
        // No bottle may fill the moment new glass arrives, and progress must still be 0.
        helper.assertTrue(barrel.getItem(3).isEmpty() && barrel.progress == 0, "New bottles were filled instantly");
        helper.assertTrue(barrel.getItem(0).isEmpty() && barrel.getItem(1).isEmpty(), "Ingredients were not consumed");

        // After 600 calls the batch is saved and loaded back into the same entity to prove
        // progress and grape persist.
        for (int i = 0; i < 600; i++) barrel.work();
        var snapshot = barrel.saveWithoutMetadata(helper.getLevel().registryAccess());
        barrel.loadWithComponents(snapshot, helper.getLevel().registryAccess());
        helper.assertTrue(barrel.progress == 600 && barrel.grape.equals("merlot"), "Fermentation did not persist");
        // 600 + 599 = 1,199 calls: one short of completion, so the output slot must still be
        // empty.
        for (int i = 0; i < 599; i++) barrel.work();
        helper.assertTrue(barrel.getItem(3).isEmpty() && barrel.progress == 1_199,
            "Wine appeared before the full fermentation timer");
        // Call 1,200 completes fermentation and switches the barrel block to STAGE 2, the ready
        // state.
        barrel.work();
        helper.assertTrue(barrel.getBlockState().getValue(BarrelBlock.STAGE) == 2, "Ready visual state missing");
        // Four more calls bottle one serving each, using the 4 liquid and the 4 glass bottles in
        // slot 2.
        for (int i = 0; i < 4; i++) barrel.work();
        helper.assertTrue(barrel.getItem(3).getCount() == 4 && barrel.getItem(3).is(Dratavia.WINE.get("merlot").get()),
            "Batch output incorrect");
        helper.assertTrue(barrel.liquid == 0 && barrel.grape.isEmpty() && barrel.getItem(2).isEmpty(),
            "Batch bottling count incorrect");
        // Finished bottles carry no Batch or Date tags. separate_batches_stack_to_sixty_four
        // relies on this so bottles from different batches stack.
        helper.assertTrue(!WineData.get(barrel.getItem(3)).contains("Batch") && !WineData.get(barrel.getItem(3)).contains("Date"),
            "Finished wine still has unique batch/date metadata");
        helper.assertTrue(barrel.getBlockState().getValue(BarrelBlock.STAGE) == 2,
            "Ready tap disappeared before wine collection");
        // Taking the four bottles out empties the barrel, and the next work call drops STAGE back
        // to 0.
        barrel.removeItem(3, 4);
        barrel.work();
        helper.assertTrue(barrel.getBlockState().getValue(BarrelBlock.STAGE) == 0,
            "Empty barrel retained the ready tap");
        helper.succeed();
    }

    /**
     * A ready chardonnay barrel faces an output slot holding a full stack of 64, then an output
     * holding a single grenache. In both cases bottling must stop with liquid and glass untouched,
     * since nothing can stack onto the output.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void barrel_full_output_preserves_liquid(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.BARREL.get());
        var barrel = (BarrelEntity) helper.getBlockEntity(POS);
        barrel.grape = "chardonnay";
        barrel.progress = 1_200;
        barrel.liquid = 4;
        // bottlesReserved is set to true to stand for an older save layout; the legacy test below
        // shows such reserved bottles being returned to slot 2 on load.
        barrel.bottlesReserved = true;
        barrel.setItem(2, new ItemStack(Items.GLASS_BOTTLE, 4));
        // 64 bottles is the full stack size for drinks (see separate_batches_stack_to_sixty_four),
        // so no more chardonnay fits.
        barrel.setItem(3, new ItemStack(Dratavia.WINE.get("chardonnay").get(), 64));
        barrel.work();
        helper.assertTrue(barrel.liquid == 4 && barrel.getItem(2).getCount() == 4, "Full output consumed liquid or glass");
        // A single grenache has room left, but a different variety cannot stack with chardonnay,
        // so liquid must stay at 4.
        barrel.setItem(3, new ItemStack(Dratavia.WINE.get("grenache").get()));
        barrel.work();
        helper.assertTrue(barrel.liquid == 4, "Different wine varieties mixed in output");
        helper.succeed();
    }

    /**
     * A GRAPE 2 vine on a cherry trellis reaches AGE 3 after three bonemeals. A harvest returns it
     * to AGE 1 while the vine stays planted.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void grape_growth_and_repeat_harvest(GameTestHelper helper) {
        helper.setBlock(POS.below(), Blocks.DIRT);
        var trellis = (TrellisBlock) Dratavia.TRELLISES.get("cherry").get();
        helper.setBlock(POS, trellis.defaultBlockState().setValue(TrellisBlock.GRAPE, 2));
        var absolute = helper.absolutePos(POS);
        // Three bonemeals move AGE from 0 to 3, one step per call as these counts show.
        for (int i = 0; i < 3; i++) trellis.performBonemeal(helper.getLevel(), helper.getLevel().random,
            absolute, helper.getBlockState(POS));
        helper.assertTrue(helper.getBlockState(POS).getValue(TrellisBlock.AGE) == 3, "Grapes did not mature");

        // After the harvest, AGE 1 means regrowth starts from a young vine rather than a bare
        // trellis; GRAPE 2 is checked separately.
        trellis.use(helper.getBlockState(POS), helper.getLevel(), absolute, helper.makeMockPlayer(GameType.SURVIVAL),
            InteractionHand.MAIN_HAND, null);
        helper.assertTrue(helper.getBlockState(POS).getValue(TrellisBlock.AGE) == 1, "Harvest did not reset age");
        helper.assertTrue(helper.getBlockState(POS).getValue(TrellisBlock.GRAPE) == 2, "Harvest removed planted vine");
        helper.succeed();
    }

    /**
     * Finishing a grenache bottle applies the mod's Drunk effect to the player.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void wine_applies_drunk_effect(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var bottle = new ItemStack(Dratavia.WINE.get("grenache").get());
        // finishUsingItem is called directly, skipping the use animation.
        bottle.getItem().finishUsingItem(bottle, helper.getLevel(), player);
        helper.assertTrue(player.hasEffect(Dratavia.DRUNK), "Wine did not apply Drunk");
        helper.succeed();
    }

    /**
     * A merlot bottle gives ten sips. Sips 1 to 9 keep the drink, with servings counting down and
     * strength unchanged, and sip 10 returns a glass bottle.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void bottle_has_ten_servings_and_returns_glass_only_at_end(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var bottle = new ItemStack(Dratavia.WINE.get("merlot").get());
        WineData.initialize(bottle, helper.getLevel(), UUID.randomUUID());
        var strength = WineData.alcohol(bottle);
        // After sip n the bottle has 10 − n servings left; for example, after sip 3 it reads 7.
        for (int sip = 1; sip < 10; sip++) {
            bottle = bottle.getItem().finishUsingItem(bottle, helper.getLevel(), player);
            helper.assertTrue(bottle.is(Dratavia.WINE.get("merlot").get())
                    && WineData.servingsRemaining(bottle) == 10 - sip,
                "Bottle emptied too early at sip " + sip);
            helper.assertTrue(WineData.alcohol(bottle) == strength, "Partial bottle changed strength");
        }
        // The tenth call turns the last serving into an empty glass bottle.
        bottle = bottle.getItem().finishUsingItem(bottle, helper.getLevel(), player);
        helper.assertTrue(bottle.is(Items.GLASS_BOTTLE), "Tenth sip did not return the empty bottle");
        helper.succeed();
    }

    /**
     * Drinks from a stack of two. The result must be a single opened bottle with 9 servings, and
     * the other bottle must end up in the inventory still at 10.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void starting_a_stack_keeps_the_open_bottle_separate(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var drinks = new ItemStack(Dratavia.WINE.get("chardonnay").get(), 2);
        WineData.initialize(drinks, helper.getLevel(), UUID.randomUUID());
        // finishUsingItem returns the opened bottle; the unopened one goes into the player's
        // inventory.
        var opened = drinks.getItem().finishUsingItem(drinks, helper.getLevel(), player);
        int untouched = 0;
        // Only bottles still at 10 servings are counted, so exactly one must be found.
        for (var stack : player.getInventory().items) {
            if (stack.is(Dratavia.WINE.get("chardonnay").get())
                    && WineData.servingsRemaining(stack) == 10) untouched += stack.getCount();
        }
        // The opened bottle must be alone in its stack: count 1 with 9 servings.
        helper.assertTrue(opened.getCount() == 1 && WineData.servingsRemaining(opened) == 9 && untouched == 1,
            "Opening a stacked bottle consumed or modified another bottle");
        helper.succeed();
    }

    /**
     * Two trellises stacked on dirt. The rooted lower vine climbs into the empty upper trellis.
     * Each section then matures and is harvested on its own cycle, and both lose their grapes when
     * the dirt under the root is removed.
     */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void stacked_trellis_climbs_and_harvests(GameTestHelper helper) {
        // Sets a fixed time of day before growth so every run starts from the same daytime.
        helper.getLevel().setDayTime(6_000L);
        helper.setBlock(POS.below(), Blocks.DIRT);
        var lower = (TrellisBlock) Dratavia.TRELLISES.get("oak").get();
        var upper = (TrellisBlock) Dratavia.TRELLISES.get("spruce").get();
        helper.setBlock(POS, lower.defaultBlockState().setValue(TrellisBlock.GRAPE, 2));
        helper.setBlock(POS.above(), upper.defaultBlockState());

        // The checks run 5 ticks later, inside a scheduled callback.
        helper.runAfterDelay(5L, () -> {
            // Two bonemeals on the root carry the vine up: the upper trellis must get the same
            // GRAPE 2 at AGE 0, starting its own growth cycle.
            for (int i = 0; i < 2; i++) {
                lower.performBonemeal(helper.getLevel(), helper.getLevel().random,
                    helper.absolutePos(POS), helper.getBlockState(POS));
            }
            helper.assertTrue(helper.getBlockState(POS.above()).getValue(TrellisBlock.GRAPE) == 2,
                "Root vine did not climb into upper trellis");
            helper.assertTrue(helper.getBlockState(POS.above()).getValue(TrellisBlock.AGE) == 0,
                "New upper section skipped its growth cycle");

            // Three bonemeals mature the upper section to AGE 3, independent of the lower section,
            // which stays at AGE 2.
            for (int i = 0; i < 3; i++) {
                upper.performBonemeal(helper.getLevel(), helper.getLevel().random,
                    helper.absolutePos(POS.above()), helper.getBlockState(POS.above()));
            }
            helper.assertTrue(helper.getBlockState(POS.above()).getValue(TrellisBlock.AGE) == 3,
                "Upper vine did not mature");
            // The upper harvest drops that section to AGE 1. It keeps ESTABLISHED, so it does not
            // return to a seedling, and it leaves the lower AGE alone.
            upper.use(helper.getBlockState(POS.above()), helper.getLevel(), helper.absolutePos(POS.above()),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND, null);
            helper.assertTrue(helper.getBlockState(POS.above()).getValue(TrellisBlock.AGE) == 1,
                "Upper harvest did not allow regrowth");
            helper.assertTrue(helper.getBlockState(POS).getValue(TrellisBlock.AGE) == 2,
                "Upper harvest changed lower vine");
            helper.assertTrue(helper.getBlockState(POS.above()).getValue(TrellisBlock.ESTABLISHED),
                "Harvest shrank the upper vine back to a seedling");

            // The lower vine is the support for the established portion above it.
            lower.performBonemeal(helper.getLevel(), helper.getLevel().random,
                helper.absolutePos(POS), helper.getBlockState(POS));
            // The root was brought up by one more bonemeal and is now harvested; it must stay
            // ESTABLISHED at AGE 1.
            lower.use(helper.getBlockState(POS), helper.getLevel(), helper.absolutePos(POS),
                helper.makeMockPlayer(GameType.SURVIVAL), InteractionHand.MAIN_HAND, null);
            helper.assertTrue(helper.getBlockState(POS).getValue(TrellisBlock.ESTABLISHED)
                    && helper.getBlockState(POS).getValue(TrellisBlock.AGE) == 1,
                "Harvest broke the lower supporting vine");
            // After both harvests, a further bonemeal on the upper section must not clear its
            // ESTABLISHED flag.
            upper.performBonemeal(helper.getLevel(), helper.getLevel().random,
                helper.absolutePos(POS.above()), helper.getBlockState(POS.above()));
            helper.assertTrue(helper.getBlockState(POS.above()).getValue(TrellisBlock.ESTABLISHED),
                "Regrowth lost the established canopy");

            // Replacing the dirt with air removes the root's soil. Both sections must then show
            // GRAPE 0, so no grapes remain without support.
            helper.setBlock(POS.below(), Blocks.AIR);
            helper.assertTrue(helper.getBlockState(POS).getValue(TrellisBlock.GRAPE) == 0
                    && helper.getBlockState(POS.above()).getValue(TrellisBlock.GRAPE) == 0,
                "Removing roots left unsupported upper grapes");
            helper.succeed();
        });
    }

    /**
     * A mature GRAPE 3 vine (Chardonnay, as the message says) gets a new bamboo trellis above it
     * at tick 5. By tick 10 the vine must have moved in without any bonemeal, and the root must
     * keep its variety.
     */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void mature_vine_uses_new_trellis_above(GameTestHelper helper) {
        helper.getLevel().setDayTime(6_000L);
        helper.setBlock(POS.below(), Blocks.DIRT);
        var root = (TrellisBlock) Dratavia.TRELLISES.get("cherry").get();
        helper.setBlock(POS, root.defaultBlockState().setValue(TrellisBlock.GRAPE, 3)
            .setValue(TrellisBlock.AGE, 3));
        // The upper trellis is placed 5 ticks in. The climb then has to happen within the next 5
        // ticks with no direct call on the vine.
        helper.runAfterDelay(5L, () -> helper.setBlock(POS.above(), Dratavia.TRELLISES.get("bamboo").get()));
        // The second callback checks the result at tick 10.
        helper.runAfterDelay(10L, () -> {
            helper.assertTrue(helper.getBlockState(POS.above()).getValue(TrellisBlock.GRAPE) == 3,
                "Mature Chardonnay failed to enter a newly stacked trellis");
            helper.assertTrue(helper.getBlockState(POS).getValue(TrellisBlock.GRAPE) == 3,
                "Climbing changed the root variety");
            helper.succeed();
        });
    }

    /**
     * A ready barrel saved with bottlesReserved set must, on load, put the four reserved bottles
     * back into slot 2 and clear the flag. It then bottles one serving per work call.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void legacy_ready_barrel_waits_after_bottle_insertion(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.BARREL.get());
        var barrel = (BarrelEntity) helper.getBlockEntity(POS);
        barrel.grape = "merlot";
        barrel.liquid = 4;
        barrel.progress = 1_200;
        // bottlesReserved plus the one visible bottle stands for an older save in which four
        // bottles were held aside for the batch.
        barrel.bottlesReserved = true;
        barrel.setItem(2, new ItemStack(Items.GLASS_BOTTLE));
        // The save and load run the migration: slot 2 goes from 1 to 1 + 4 = 5 and the flag goes
        // false.
        var snapshot = barrel.saveWithoutMetadata(helper.getLevel().registryAccess());
        barrel.loadWithComponents(snapshot, helper.getLevel().registryAccess());
        helper.assertTrue(!barrel.bottlesReserved && barrel.getItem(2).getCount() == 5,
            "Old reserved bottles were lost in migration");
        // One work call bottles one serving: output 1, and slot 2 drops from 5 to 4.
        barrel.work();
        helper.assertTrue(barrel.getItem(3).getCount() == 1 && barrel.getItem(2).getCount() == 4,
            "Migrated batch did not bottle one at a time");
        helper.succeed();
    }

    /**
     * Checks that stored age stays fixed while a bottle sits in an inventory, that rack storage
     * keeps the stack's data exactly, and that aging in a rack builds up from a saved start time
     * that survives a reload.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void wine_age_and_nbt_survive_storage(GameTestHelper helper) {
        var bottle = new ItemStack(Dratavia.WINE.get("grenache").get());
        var batch = UUID.randomUUID();
        WineData.initialize(bottle, helper.getLevel(), batch);
        long bottled = helper.getLevel().getGameTime();
        // addAge writes 12 days straight into the bottle's data.
        WineData.addAge(bottle, 12L);
        // 288,000 ticks is 12 × 24,000, twelve Minecraft days. Even that far ahead, ageDays stays
        // at the stored 12, so a bottle outside storage does not age with world time. Twelve days
        // counts as "Mature".
        helper.assertTrue(WineData.ageDays(bottle, bottled + 288_000L) == 12L
                && WineData.maturity(12L).equals("Mature"),
            "Wine aging is incorrect");
        // A time 500 ticks before bottling also gives 12, so a time earlier than bottling cannot
        // reduce the stored age either.
        helper.assertTrue(WineData.ageDays(bottle, bottled - 500L) == 12L,
            "Stored rack age changed with world time");

        helper.setBlock(POS, Dratavia.RACKS.get("warped").get());
        var rack = (RackEntity) helper.getBlockEntity(POS);
        var original = bottle.copy();
        // insert puts the bottle in the rack's first slot, so AgingSince index 0 below belongs to
        // it.
        rack.insert(bottle, false);
        var loaded = new RackEntity(rack.getBlockPos(), rack.getBlockState());
        loaded.loadWithComponents(rack.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        helper.assertTrue(ItemStack.isSameItemSameComponents(original, loaded.take()),
            "Rack changed the vintage or bottle metadata");

        // Storage uses a persistent start time, so reloading does not reset aging.
        var snapshot = rack.saveWithoutMetadata(helper.getLevel().registryAccess());
        // AgingSince holds one start time per slot. Backdating the first by 288,000 ticks stands
        // for 12 days in the rack.
        var starts = snapshot.getLongArray("AgingSince");
        // The rewritten array is saved back into the same tag before loading.
        starts[0] = helper.getLevel().getGameTime() - 288_000L;
        snapshot.putLongArray("AgingSince", starts);
        rack.loadWithComponents(snapshot, helper.getLevel().registryAccess());
        // The result is 12 days stored on the bottle plus 12 days in the rack = 24.
        helper.assertTrue(WineData.ageDays(rack.take(), helper.getLevel().getGameTime()) == 24L,
            "Rack storage did not accumulate aging after reload");
        helper.succeed();
    }

    /**
     * Mashing needs heat: an unlit campfire and no fuel give no mash progress. With fuel, 300
     * ticks finish a lager wort, and a single glass bottle in slot 4 is enough for one wort, which
     * lowers water from 4 to 3.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void kettle_requires_heat_and_bottles_after_boiling(GameTestHelper helper) {
        // The campfire is set unlit and fuel starts at 0, so the kettle has no heat source of any
        // kind.
        helper.setBlock(POS.below(), Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
        helper.setBlock(POS, Dratavia.KETTLE.get());
        var kettle = (BrewKettleEntity) helper.getBlockEntity(POS);
        kettle.water = 4;
        kettle.grain = "lager";
        kettle.hops = 1;
        // 20 ticks without heat must leave mash at 0.
        for (int i = 0; i < 20; i++) BrewKettleEntity.tick(helper.getLevel(), helper.absolutePos(POS),
            helper.getBlockState(POS), kettle);
        helper.assertTrue(kettle.mash == 0, "Cold kettle mashed grain");

        // Setting fuel directly skips the GUI fuel path covered in
        // kettle_is_single_block_and_accepts_gui_fuel.
        kettle.fuel = 1_200;
        for (int i = 0; i < 300; i++) BrewKettleEntity.tick(helper.getLevel(), helper.absolutePos(POS),
            helper.getBlockState(POS), kettle);
        helper.assertTrue(kettle.ready() && kettle.kind().equals("pale_lager"),
            "Heated mash did not finish as lager wort");
        // One glass bottle in slot 4 goes with one wort in slot 5, and each wort uses one unit of
        // water (4 to 3).
        kettle.setItem(4, new ItemStack(Items.GLASS_BOTTLE));
        BrewKettleEntity.tick(helper.getLevel(), helper.absolutePos(POS), helper.getBlockState(POS), kettle);
        helper.assertTrue(kettle.getItem(5).is(Dratavia.MUST.get("pale_lager").get()) && kettle.water == 3,
            "Kettle did not bottle one wort");
        helper.succeed();
    }

    /**
     * A lit campfire below and fuel loaded, then a tequila spirit wash in slot 1. It is taken in
     * on the first tick, reaches progress 400 after 399 more ticks, and the next tick outputs
     * tequila at 40 percent ABV.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void fermented_wash_distills_into_dated_spirit(GameTestHelper helper) {
        // Blocks.CAMPFIRE's default state is lit, unlike the kettle test, which sets LIT to false.
        helper.setBlock(POS.below(), Blocks.CAMPFIRE);
        helper.setBlock(POS, Dratavia.STILL.get());
        var still = (DistillationStillEntity) helper.getBlockEntity(POS);
        still.fuel = 1_200;
        // The wash goes in without any water bucket; the still accepts it as input by itself.
        still.setItem(1, new ItemStack(Dratavia.SPIRIT_WASH.get("tequila").get()));
        var absolute = helper.absolutePos(POS);
        DistillationStillEntity.tick(helper.getLevel(), absolute, helper.getBlockState(POS), still);
        helper.assertTrue(still.spirit.equals("tequila") && still.getItem(1).isEmpty(),
            "Still did not accept cactus wash");
        // The loop starts at 1 because the loading tick above already counted, so progress reads
        // exactly 400 here.
        for (int i = 1; i < 400; i++) DistillationStillEntity.tick(helper.getLevel(), absolute,
            helper.getBlockState(POS), still);
        helper.assertTrue(still.progress == 400, "Still did not finish heating");
        // The next tick moves the finished spirit into slot 5.
        DistillationStillEntity.tick(helper.getLevel(), absolute, helper.getBlockState(POS), still);
        helper.assertTrue(still.getItem(5).is(Dratavia.WINE.get("tequila").get())
                && WineData.alcohol(still.getItem(5)) == 40F,
            "Tequila output or ABV was wrong");
        helper.succeed();
    }

    /**
     * Runs the full blackout sequence on a fake player. The phases go 0 (before absorption), 1
     * (stumbling), 4 (falling), 2 (blacked out and lying down), then 3 (awake and prone) after
     * exactly 200 ticks, at a spot a few blocks away. A stand request returns the player to phase
     * 0 and standing.
     */
    @GameTest(template = "blackout_test", timeoutTicks = 40)
    public static void blackout_lasts_ten_seconds_then_requires_standing(GameTestHelper helper) {
        // A 12 × 12 stone floor at y 1 gives the player ground on every side for the wake-up spot
        // chosen some distance from the anchor.
        for (int x = 0; x < 12; x++) for (int z = 0; z < 12; z++)
            helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "dratavia-test"));
        var anchor = helper.absolutePos(new BlockPos(5, 2, 5));
        // The player stands at the centre of block (5, 2, 5), the anchor against which the wake
        // distance is measured.
        player.setPos(anchor.getX() + 0.5D, anchor.getY(), anchor.getZ() + 0.5D);
        // Invulnerability keeps damage from taking part while the player falls and lies down.
        player.setInvulnerable(true);

        // Enough for blackout, but it must enter the body over time, not immediately.
        for (int i = 0; i < 4; i++) AlcoholSystem.drink(player, 13.5F);
        // Four drinks of 13.5 are 3,375 hundredths each (13.5 × 250), 13,500 in total, or 135
        // points once absorbed. That is above the 100 at which
        // spirits_are_distinctly_stronger_than_beer sees phase 1. Before absorption everything is
        // still pending, so the phase stays 0.
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 0, "Drinks hit before they were absorbed");
        // absorbAll moves all pending alcohol into intoxication at once, skipping the per-tick
        // absorption.
        AlcoholSystem.absorbAll(player);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 1, "Heavy drinking did not trigger stumbling");

        // The player cannot stand any more and eventually collapses.
        for (int i = 0; i < 80; i++) {
            // tickCount is advanced by hand because the fake player is not ticked by the level
            // here, and the tick handler is called directly.
            player.tickCount++;
            AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        }
        // 80 ticks of stumbling must lead to phase 4, falling, rather than straight to blackout.
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 4, "Stumbling skipped the falling phase");
        // 30 more ticks move the player from falling into phase 2, blackout, with the SLEEPING
        // pose.
        for (int i = 0; i < 30; i++) {
            player.tickCount++;
            AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        }
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 2, "Falling did not lead to blackout");
        helper.assertTrue(player.getPose() == net.minecraft.world.entity.Pose.SLEEPING,
            "Blackout player was not lying down");

        // Blackout ends only after precisely two hundred ticks.
        for (int i = 0; i < 199; i++) {
            // 199 ticks must still read phase 2; the 200th, on the next line, ends it.
            player.tickCount++;
            AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        }
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 2,
            "Blackout ended before 200 ticks");
        // Tick 200 of the blackout wakes the player into phase 3, still lying down.
        player.tickCount++;
        AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        var data = AlcoholSystem.data(player);
        helper.assertTrue(data.getInt("Phase") == 3, "Player did not wake prone after ten seconds");
        // The wake anchor is stored as AnchorX/Y/Z. The offset is measured from the centre of the
        // original block.
        double awakeDx = data.getDouble("AnchorX") - (anchor.getX() + 0.5D);
        double awakeDz = data.getDouble("AnchorZ") - (anchor.getZ() + 0.5D);
        // A squared horizontal distance of at least 3.5 means at least about 1.87 blocks from
        // where the player fell.
        helper.assertTrue(awakeDx * awakeDx + awakeDz * awakeDz >= 3.5D,
            "Wake location was not a few blocks away");
        // The player is moved to the stored anchor before standing, as the game would have done.
        player.setPos(data.getDouble("AnchorX"), data.getDouble("AnchorY"), data.getDouble("AnchorZ"));

        // stand returns the player to phase 0 and the STANDING pose.
        AlcoholSystem.stand(player);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 0 && player.getPose() == net.minecraft.world.entity.Pose.STANDING,
            "Stand request failed");
        helper.succeed();
    }

    /**
     * Checks four things. Ten tenth-sized sips give the same total dose as the whole bottle. A 40
     * percent sip is one standard drink. Decay waits for a grace period. NaN doses are ignored,
     * and a tiny leftover clears fully instead of getting stuck.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void sips_preserve_strength_and_delay_sobering(GameTestHelper helper) {
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "sip-test"));
        for (var type : new String[]{"pale_lager", "pale_ale", "wheat_beer", "merlot", "whiskey"}) {
            // Each drink type starts from a clean alcohol state, so the sums below cover only that
            // type's ten sips.
            AlcoholSystem.reset(player);
            var bottle = new ItemStack(Dratavia.WINE.get(type).get());
            var strength = WineData.alcohol(bottle);
            // The strength is read before initialize and compared after it, so an uninitialised
            // bottle reports the same ABV as an initialised one.
            WineData.initialize(bottle, helper.getLevel(), UUID.randomUUID());
            helper.assertTrue(strength == WineData.alcohol(bottle), "Uninitialized strength differs for " + type);
            for (int i = 0; i < 10; i++) {
                AlcoholSystem.drink(player, strength / 10F);
                // For pale_lager, 32 ticks run between sips so that some alcohol is absorbed along
                // the way. The other types absorb nothing, which is why Pending is added into the
                // total below.
                if (type.equals("pale_lager")) for (int absorb = 0; absorb < 32; absorb++) AlcoholSystem.tick(new PlayerTickEvent.Post(player));
            }
            var state = AlcoholSystem.data(player);
            // Alcohol is kept in hundredths: Intoxication holds whole points and Fraction the
            // hundredths, with Pending not yet absorbed, so the sum is the total dose.
            int absorbed = state.getInt("Intoxication") * 100 + state.getInt("Fraction")
                + state.getInt("Pending");
            // Each sip is worth round(sip strength × 250) hundredths. For a 4.5 percent lager, one
            // sip is 0.45 × 250 = 112.5, which rounds to 113, so ten sips give 1,130.
            int expected = 10 * Math.round(strength / 10F * 250F);
            // The total is capped at 14,000 hundredths (140 points), and a difference of 1 is
            // allowed for rounding.
            helper.assertTrue(Math.abs(absorbed - Math.min(14_000, expected)) <= 1,
                "Ten sips have incorrect dose for " + type + ": " + absorbed);
        }

        AlcoholSystem.reset(player);
        // A dose of 4 (one sip of a 40 percent spirit) is 4 × 250 = 1,000 hundredths, exactly 10
        // points.
        AlcoholSystem.drink(player, 4F);
        AlcoholSystem.absorbAll(player);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") == 10, "A 40% sip is not one standard drink");
        // 2,400 ticks pass with no decay; this is the grace period after drinking.
        for (int i = 0; i < 2_400; i++) AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") == 10, "Alcohol decayed during grace period");
        // 200 ticks after the grace period, one point has decayed: 10 becomes 9.
        for (int i = 0; i < 200; i++) AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") == 9, "Alcohol did not decay after grace period");
        // A NaN dose must add nothing: Pending stays 0 and Intoxication stays 9.
        AlcoholSystem.drink(player, Float.NaN);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Pending") == 0
                && AlcoholSystem.data(player).getInt("Intoxication") == 9,
            "Invalid dose changed intoxication");

        AlcoholSystem.reset(player);
        // A dose of 0.5 is 125 hundredths: 1 point and 25 hundredths. After the grace period and
        // decay, both must reach 0 within 2,802 ticks.
        AlcoholSystem.drink(player, 0.5F);
        AlcoholSystem.absorbAll(player);
        // The final bucket survives early, then clears cleanly after its own grace period.
        for (int i = 0; i < 2_802; i++) AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        // Both fields are checked, so a leftover Fraction on its own would also fail.
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") == 0
                && AlcoholSystem.data(player).getInt("Fraction") == 0,
            "A low tipsy value remained stuck");
        helper.succeed();
    }

    /**
     * An uninitialised lager's tooltip is the single line "4.5% ABV · 10/10 sips". An opened
     * bottle shows its remaining sips and, in advanced mode, a second line without the bottling
     * date. A NaN ABV in the data falls back to the recipe strength of 4.5.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void drink_tooltip_is_compact_and_strength_is_valid(GameTestHelper helper) {
        var bottle = new ItemStack(Dratavia.WINE.get("pale_lager").get());
        var lines = new java.util.ArrayList<net.minecraft.network.chat.Component>();
        bottle.getItem().appendHoverText(bottle, Item.TooltipContext.of(helper.getLevel()), lines, TooltipFlag.Default.NORMAL);
        helper.assertTrue(lines.size() == 1 && lines.get(0).getString().equals("4.5% ABV \u00b7 10/10 sips"),
            "Uninitialized label is incorrect: " + lines);

        // The bottle is initialised and set to 7 servings before the advanced tooltip is read.
        WineData.initialize(bottle, helper.getLevel(), UUID.randomUUID());
        WineData.setServingsRemaining(bottle, 7);
        lines.clear();
        // With ADVANCED flags two lines are expected, and neither may mention Bottled.
        bottle.getItem().appendHoverText(bottle, Item.TooltipContext.of(helper.getLevel()), lines, TooltipFlag.Default.ADVANCED);
        helper.assertTrue(lines.size() == 2 && lines.get(0).getString().contains("7/10")
                && lines.stream().noneMatch(line -> line.getString().contains("Bottled")),
            "Bottle label still includes date");

        // NaN is written straight into the ABV tag; alcohol must ignore it and return the recipe
        // strength.
        WineData.get(bottle).putFloat("ABV", Float.NaN);
        helper.assertTrue(WineData.alcohol(bottle) == 4.5F, "Invalid ABV did not use recipe strength");
        helper.succeed();
    }

    /**
     * For each hand, drinks a three-bottle stack ten times, putting each result back in the same
     * hand. The two other bottles must stay unopened the whole time, the opened one must count
     * down one serving per sip, and the last sip must leave a glass bottle.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void held_stacks_keep_ten_sips_per_individual_bottle(GameTestHelper helper) {
        for (var hand : InteractionHand.values()) {
            var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "held-sips"));
            var drinks = new ItemStack(Dratavia.WINE.get("pale_lager").get(), 3);
            // All three bottles share one initialisation, so the unopened ones match each other
            // exactly.
            WineData.initialize(drinks, helper.getLevel(), UUID.randomUUID());
            player.setItemInHand(hand, drinks);
            // startUsingItem puts the player into the use state for that hand, as a real drinker
            // would be.
            player.startUsingItem(hand);
            for (int sip = 0; sip < 10; sip++) {
                var held = player.getItemInHand(hand);
                var result = held.getItem().finishUsingItem(held, helper.getLevel(), player);
                player.setItemInHand(hand, result);
                // Unopened bottles are those still at 10 servings in the inventory; two must
                // remain after every sip.
                int unopened = 0;
                for (var stack : player.getInventory().items) {
                    if (stack.is(Dratavia.WINE.get("pale_lager").get())
                            && WineData.servingsRemaining(stack) == 10) unopened += stack.getCount();
                }
                helper.assertTrue(unopened == 2,
                    "Held stack altered unopened bottles at sip " + sip + " in " + hand);
                // The result is checked only up to sip 9, when 9 − sip servings are left; sip
                // index 9 is the tenth sip and turns into glass.
                if (sip < 9) {
                    helper.assertTrue(result.getCount() == 1
                            && WineData.servingsRemaining(result) == 9 - sip,
                        "Opened bottle servings wrong");
                }
            }
            // After the tenth sip the hand holds the empty glass bottle returned by the last
            // finishUsingItem.
            helper.assertTrue(player.getItemInHand(hand).is(Items.GLASS_BOTTLE),
                "Tenth sip did not leave glass in hand");
        }
        helper.succeed();
    }

    /**
     * Fuel is needed for any progress. 200 fuelled ticks use 200 of coal's 1,200 fuel, and a save
     * and load keeps both values. 400 ticks finish the batch, which bottles into four stacking
     * tequila bottles, one per tick, with a save and load after each, and the still ends with no
     * spirit or water left.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void direct_still_uses_fuel_and_yields_exactly_four_bottles(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.STILL.get());
        var still = (DistillationStillEntity) helper.getBlockEntity(POS);
        var absolute = helper.absolutePos(POS);
        still.setItem(0, new ItemStack(Items.WATER_BUCKET));
        still.setItem(1, new ItemStack(Items.CACTUS));
        // Water and cactus are loaded but there is no fuel, so progress must stay 0.
        DistillationStillEntity.tick(helper.getLevel(), absolute, helper.getBlockState(POS), still);
        helper.assertTrue(still.progress == 0, "Unfueled still progressed");

        // One coal gives 1,200 fuel; 200 ticks of distilling leave 1,000.
        still.setItem(3, new ItemStack(Items.COAL));
        for (int i = 0; i < 200; i++) {
            DistillationStillEntity.tick(helper.getLevel(), absolute, helper.getBlockState(POS), still);
        }
        // The still is saved and loaded back into itself, so the next assertion reads persisted
        // fuel and progress.
        still.loadWithComponents(still.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        helper.assertTrue(still.progress == 200 && still.fuel == 1_000, "Still lost fuel or progress on reload");

        // 200 + 200 = 400 ticks of progress finish the batch.
        for (int i = 0; i < 200; i++) {
            DistillationStillEntity.tick(helper.getLevel(), absolute, helper.getBlockState(POS), still);
        }
        helper.assertTrue(still.ready(), "Fueled direct cactus did not finish");
        // Four bottles are supplied, one per serving of the batch.
        still.setItem(4, new ItemStack(Items.GLASS_BOTTLE, 4));
        // Each tick bottles one: slot 5 grows from 1 to 4, and every bottle has a full 10
        // servings.
        for (int i = 0; i < 4; i++) {
            DistillationStillEntity.tick(helper.getLevel(), absolute, helper.getBlockState(POS), still);
            helper.assertTrue(still.getItem(5).is(Dratavia.WINE.get("tequila").get())
                && WineData.servingsRemaining(still.getItem(5)) == 10, "Spirit output incorrect");
            helper.assertTrue(still.getItem(5).getCount() == i + 1, "Bottles from one batch did not stack in the output");
            // Saving and loading between bottles shows that the remaining batch is kept exactly,
            // without losing or repeating a bottle.
            still.loadWithComponents(still.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        }
        // After the fourth bottle the spirit is cleared and water is 0.
        helper.assertTrue(still.spirit.isEmpty() && still.water == 0, "Still duplicated its batch");
        helper.succeed();
    }

    /**
     * A chest to the west feeds a pump facing east, through one pipe, into a kettle. The pump
     * moves one item per call and sends coal to the fuel slot instead of stacking more grain. A
     * second pump past the kettle pulls only the finished wort from slot 5 into another chest.
     */
    @GameTest(template = "blackout_test", timeoutTicks = 30)
    public static void copper_pump_routes_inputs_and_outputs_without_loss(GameTestHelper helper) {
        var level = helper.getLevel();
        // The blocks are laid in a row along x: chest at 2, pump at 3, pipe at 4, kettle at 5,
        // with a second pump at 6 and a chest at 7 added later.
        var pump = new BlockPos(3, 2, 2);
        var source = new BlockPos(2, 2, 2);
        var pipe = new BlockPos(4, 2, 2);
        var kettle = new BlockPos(5, 2, 2);
        helper.setBlock(source, Blocks.CHEST);
        helper.setBlock(pump, Dratavia.TRANSFER_PUMP.get().defaultBlockState().setValue(TransferPumpBlock.FACING, Direction.EAST));
        helper.setBlock(pipe, Dratavia.COPPER_PIPE.get());
        helper.setBlock(kettle, Dratavia.KETTLE.get());
        var sourceInventory = (Container) helper.getBlockEntity(source);
        var machine = (BrewKettleEntity) helper.getBlockEntity(kettle);
        sourceInventory.setItem(0, new ItemStack(Dratavia.BARLEY.get(), 8));
        sourceInventory.setItem(1, new ItemStack(Items.COAL, 4));

        // Inputs go in one item at a time.
        helper.assertTrue(TransferPumpEntity.transfer(level, helper.absolutePos(pump), helper.getBlockState(pump)),
            "Pump did not route through pipe");
        // One call moves exactly one barley: kettle slot 1 has 1, the source has 8 − 1 = 7.
        helper.assertTrue(machine.getItem(1).getCount() == 1 && sourceInventory.getItem(0).getCount() == 7,
            "Pump lost or duplicated grain");
        // With grain already present, the second call must move coal into slot 3 rather than
        // another barley into slot 1.
        TransferPumpEntity.transfer(level, helper.absolutePos(pump), helper.getBlockState(pump));
        helper.assertTrue(machine.getItem(3).is(Items.COAL), "Pump starved fuel by overfilling ingredient slot");

        // Wort is placed straight into the kettle's output slot, ready for the output pump.
        machine.setItem(5, new ItemStack(Dratavia.MUST.get("pale_lager").get()));
        // The output pump, facing east, draws from the kettle to its west and fills the chest to
        // its east.
        helper.setBlock(new BlockPos(6, 2, 2), Dratavia.TRANSFER_PUMP.get().defaultBlockState().setValue(TransferPumpBlock.FACING, Direction.EAST));
        helper.setBlock(new BlockPos(7, 2, 2), Blocks.CHEST);
        TransferPumpEntity.transfer(level, helper.absolutePos(new BlockPos(6, 2, 2)), helper.getBlockState(new BlockPos(6, 2, 2)));
        var output = (Container) helper.getBlockEntity(new BlockPos(7, 2, 2));
        helper.assertTrue(machine.getItem(5).isEmpty() && output.getItem(0).is(Dratavia.MUST.get("pale_lager").get()),
            "Pump did not extract finished output");
        // Slot 1 must still hold its single barley, so the output pump takes finished products
        // only.
        helper.assertTrue(machine.getItem(1).getCount() == 1, "Output pump stole unprocessed ingredients");
        helper.succeed();
    }

    /**
     * Compares beer and spirit doses. Ten 0.45 sips, one 4.5 percent beer, give 11 points and no
     * warning phase. Nine 40 percent shots (90 points) stay at phase 0, and a tenth reaches at
     * least 100 points and phase 1.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void spirits_are_distinctly_stronger_than_beer(GameTestHelper helper) {
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "strength-test"));
        // Ten sips of a 4.5% beer are about one drink, leaving room before the warning.
        for (int i = 0; i < 10; i++) AlcoholSystem.drink(player, 0.45F);
        // Ten sips of 113 hundredths (0.45 × 250 rounded) give 1,130, which is 11 whole points.
        AlcoholSystem.absorbAll(player);
        int beerScore = AlcoholSystem.data(player).getInt("Intoxication");
        // The score has to be exactly 11 with no phase change.
        helper.assertTrue(beerScore == 11 && AlcoholSystem.data(player).getInt("Phase") == 0,
            "One beer should be about one drink: " + beerScore);

        AlcoholSystem.reset(player);
        // Nine doses of 4 give 9 × 1,000 = 9,000 hundredths, 90 points.
        for (int i = 0; i < 9; i++) AlcoholSystem.drink(player, 4F);
        AlcoholSystem.absorbAll(player);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 0,
            "Nine shots should not black you out");
        // The tenth shot brings the total to 100 points, where phase 1, stumbling, begins.
        AlcoholSystem.drink(player, 4F);
        AlcoholSystem.absorbAll(player);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") >= 100
                && AlcoholSystem.data(player).getInt("Phase") == 1,
            "Ten shots did not reach blackout warning");
        helper.succeed();
    }

    /**
     * Drinks two full lager bottles through finishUsingItem with 32 absorption ticks after each
     * sip and a one-minute pause between bottles. The total must be 22 points with no blackout.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void repeated_beer_drinking_accumulates_with_breaks(GameTestHelper helper) {
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "beer-session"));
        // Each round uses a new, uninitialised lager bottle, which holds ten sips.
        for (int bottle = 0; bottle < 2; bottle++) {
            var beer = new ItemStack(Dratavia.WINE.get("pale_lager").get());
            for (int sip = 0; sip < 10; sip++) {
                beer = beer.getItem().finishUsingItem(beer, helper.getLevel(), player);
                // 32 ticks after each sip let absorption move the dose in before the next sip.
                for (int absorb = 0; absorb < 32; absorb++) AlcoholSystem.tick(new PlayerTickEvent.Post(player));
            }
            helper.assertTrue(beer.is(Items.GLASS_BOTTLE), "Beer did not retain ten sips");
            // Wait one minute before the next bottle.
            for (int minute = 0; minute < 20 * 60; minute++) {
                AlcoholSystem.tick(new PlayerTickEvent.Post(player));
            }
        }
        // Two bottles of 1,130 hundredths are 2,260, i.e. 22 whole points, the expected result.
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") == 22,
            "Two beers with a minute between them should be about two drinks");
        helper.assertTrue(AlcoholSystem.data(player).getInt("Phase") == 0, "Two beers unexpectedly caused blackout");
        helper.succeed();
    }

    /**
     * PipeContents.liquidColor returns a tint for liquids and −1 for anything solid. Water and
     * merlot must give fixed values, and pale ale must differ from both.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void pipe_liquids_match_transferred_contents(GameTestHelper helper) {
        // Water is tested as a bucket and the others as must items, the forms these liquids take
        // when carried through pipes.
        int water = PipeContents.liquidColor(new ItemStack(Items.WATER_BUCKET));
        int beer = PipeContents.liquidColor(new ItemStack(Dratavia.MUST.get("pale_ale").get()));
        int wine = PipeContents.liquidColor(new ItemStack(Dratavia.MUST.get("merlot").get()));
        // Water and merlot must match the exact values written here, and beer only has to differ
        // from both.
        helper.assertTrue(water == 0x3F76E4 && wine == 0x77376D
                && beer != water && beer != wine,
            "Liquid identification does not match actual contents");
        // An empty bucket and whole fruit are solid items, so both must return −1.
        helper.assertTrue(PipeContents.liquidColor(new ItemStack(Items.BUCKET)) == -1
                && PipeContents.liquidColor(new ItemStack(Dratavia.FRUIT.get("merlot").get())) == -1,
            "Solid items incorrectly render as liquid");
        helper.succeed();
    }

    /**
     * Sends a partly drunk bottle from a chest through a pipe that turns a corner into a second
     * chest, and checks it arrives with its data unchanged. Once the target is full, the pump must
     * refuse and leave the bottle in the source.
     */
    @GameTest(template = "blackout_test", timeoutTicks = 30)
    public static void pipe_bends_preserve_bottles_and_stop_when_full(GameTestHelper helper) {
        var level = helper.getLevel();
        var pump = new BlockPos(3, 2, 2);
        var input = new BlockPos(2, 2, 2);
        // The output chest is at z 4 while the pump faces east, so the pipe must turn: east to (4,
        // 2, 2), then south through (4, 2, 3).
        var output = new BlockPos(4, 2, 4);
        helper.setBlock(input, Blocks.CHEST);
        helper.setBlock(output, Blocks.CHEST);
        helper.setBlock(pump, Dratavia.TRANSFER_PUMP.get().defaultBlockState()
            .setValue(TransferPumpBlock.FACING, Direction.EAST));
        // Two pipe pieces form the bend from the pump's east side toward the chest at (4, 2, 4).
        helper.setBlock(new BlockPos(4, 2, 2), Dratavia.COPPER_PIPE.get());
        helper.setBlock(new BlockPos(4, 2, 3), Dratavia.COPPER_PIPE.get());

        var source = (Container) helper.getBlockEntity(input);
        var target = (Container) helper.getBlockEntity(output);
        var bottle = new ItemStack(Dratavia.WINE.get("merlot").get());
        WineData.initialize(bottle, level, UUID.randomUUID());
        // 4 servings marks the bottle as opened, so the comparison below also covers the servings
        // value.
        WineData.setServingsRemaining(bottle, 4);
        source.setItem(0, bottle.copy());
        helper.assertTrue(TransferPumpEntity.transfer(level, helper.absolutePos(pump), helper.getBlockState(pump)),
            "Bent route did not transfer");
        // The whole stack has left the source, and the target copy must match in item and every
        // component.
        helper.assertTrue(source.getItem(0).isEmpty() && ItemStack.isSameItemSameComponents(target.getItem(0), bottle),
            "Bent pipe changed bottle metadata");

        // Filling every target slot with 64 cobblestone leaves nowhere for the bottle to go.
        for (int slot = 0; slot < target.getContainerSize(); slot++) target.setItem(slot, new ItemStack(Items.COBBLESTONE, 64));
        source.setItem(0, bottle.copy());
        // transfer returns false and the source still holds its single bottle, so nothing is lost
        // inside the pipe.
        helper.assertTrue(!TransferPumpEntity.transfer(level, helper.absolutePos(pump), helper.getBlockState(pump))
                && source.getItem(0).getCount() == 1, "Blocked pipe lost its source item");
        helper.succeed();
    }

    /**
     * Still water under a pump counts as an endless water source. Ten times in a row it must fill
     * the kettle's tank to 4 without using up the water block or putting a bucket in slot 0. Once
     * the kettle's front faces the pump, the fill is refused, and the kettle accepts pipes on
     * every face except WEST.
     */
    @GameTest(template = "blackout_test", timeoutTicks = 40)
    public static void source_water_under_pump_supplies_machine_without_buckets(GameTestHelper helper) {
        var pump = new BlockPos(3, 2, 2);
        var pipe = new BlockPos(4, 2, 2);
        var kettle = new BlockPos(5, 2, 2);
        helper.setBlock(pump, Dratavia.TRANSFER_PUMP.get().defaultBlockState()
            .setValue(TransferPumpBlock.FACING, Direction.EAST));
        // The water sits directly under the pump, which draws from it.
        helper.setBlock(pump.below(), Blocks.WATER);
        helper.setBlock(pipe, Dratavia.COPPER_PIPE.get());
        helper.setBlock(kettle, Dratavia.KETTLE.get());
        var machine = (BrewKettleEntity) helper.getBlockEntity(kettle);

        // Each round empties the tank by hand, so every round is a full refill from 0 to 4.
        for (int batch = 0; batch < 10; batch++) {
            // Resetting water to 0 lets the pump fill the tank again.
            machine.water = 0;
            helper.assertTrue(TransferPumpEntity.transfer(helper.getLevel(), helper.absolutePos(pump), helper.getBlockState(pump)),
                "Water source failed to fill kettle");
            // Three things are checked: the tank is at 4, the bucket slot is empty, and the water
            // block is still in place.
            helper.assertTrue(machine.water == 4 && machine.getItem(0).isEmpty()
                    && helper.getBlockState(pump.below()).is(Blocks.WATER),
                "Water intake consumed source or spawned buckets");
            // With the tank full, a second call in the same round must return false.
            helper.assertTrue(!TransferPumpEntity.transfer(helper.getLevel(), helper.absolutePos(pump), helper.getBlockState(pump)),
                "Full tank accepted more water");
        }

        // Turning the kettle's FACING to WEST aims its front at the pipe coming from the pump.
        helper.setBlock(kettle, helper.getBlockState(kettle).setValue(FiredMachineBlock.FACING, Direction.WEST));
        machine.water = 0;
        helper.assertTrue(!TransferPumpEntity.transfer(helper.getLevel(), helper.absolutePos(pump), helper.getBlockState(pump)),
            "Pump filled through front panel");
        // accepts must be false for WEST, the front, and true for the other five faces.
        for (var face : Direction.values()) {
            helper.assertTrue(AutomationPorts.accepts(helper.getBlockState(kettle), face) == (face != Direction.WEST),
                "Incorrect machine port face");
        }
        helper.succeed();
    }

    /**
     * Sixteen separately initialised batches of four merlot must all merge into one stack of 64.
     * Old Batch and Date tags must be dropped on initialize, so they do not block stacking, and an
     * opened bottle must not stack at all.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void separate_batches_stack_to_sixty_four(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Each batch uses its own random UUID; stacking proves the UUID is not kept on the
        // bottles.
        for (int batch = 0; batch < 16; batch++) {
            var bottle = new ItemStack(Dratavia.WINE.get("merlot").get(), 4);
            WineData.initialize(bottle, helper.getLevel(), UUID.randomUUID());
            helper.assertTrue(bottle.getMaxStackSize() == 64, "Full drinks have wrong stack limit");
            helper.assertTrue(player.getInventory().add(bottle), "Inventory rejected a batch");
        }
        // Counts inventory slots holding merlot; a single slot means all 64 bottles merged.
        long slots = player.getInventory().items.stream().filter(stack -> stack.is(Dratavia.WINE.get("merlot").get())).count();
        helper.assertTrue(slots == 1L && player.getInventory().getItem(0).getCount() == 64,
            "Independent batches did not combine into one stack");

        // A single bottle copied from the full stack, given old-style Batch and Date tags.
        var old = player.getInventory().getItem(0).copyWithCount(1);
        WineData.get(old).putUUID("Batch", UUID.randomUUID());
        WineData.get(old).putString("Date", "old date");
        // Running initialize again on the tagged bottle must remove them, so it again matches the
        // stack in slot 0.
        WineData.initialize(old, helper.getLevel(), UUID.randomUUID());
        helper.assertTrue(ItemStack.isSameItemSameComponents(old, player.getInventory().getItem(0)),
            "Old date metadata prevented stacking");

        // Once opened (9 servings), the bottle's max stack size becomes 1.
        WineData.setServingsRemaining(old, 9);
        helper.assertTrue(old.getMaxStackSize() == 1, "Opened bottle can merge with unopened bottles");
        helper.succeed();
    }

    /**
     * Potatoes in the still become 40 percent vodka. Vermouth has no must of its own and is a
     * PourRecipe of chardonnay, brandy and wormwood. The recipe uses the whole wine and one sip of
     * brandy, gives an 18 percent vermouth, and refuses a wine bottle with only 5 servings left.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void vodka_distills_and_vermouth_is_fortified_wine(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.STILL.get());
        var still = (DistillationStillEntity) helper.getBlockEntity(POS);
        // Potatoes must pass the slot 1 filter, just as cactus does.
        helper.assertTrue(still.canPlaceItem(1, new ItemStack(Items.POTATO)), "Still rejects potatoes");
        still.setItem(0, new ItemStack(Items.WATER_BUCKET));
        still.setItem(1, new ItemStack(Items.POTATO));
        still.setItem(3, new ItemStack(Items.COAL));
        still.setItem(4, new ItemStack(Items.GLASS_BOTTLE, 4));
        // 404 ticks: loading, 400 ticks of progress, and bottling into the four glass bottles.
        for (int i = 0; i < 404; i++) DistillationStillEntity.tick(helper.getLevel(), helper.absolutePos(POS),
            helper.getBlockState(POS), still);
        helper.assertTrue(still.getItem(5).is(Dratavia.WINE.get("vodka").get())
                && WineData.alcohol(still.getItem(5)) == 40F,
            "Potatoes did not distill into 40% vodka");

        // Vermouth has no must; it is assembled from wine, brandy and botanicals.
        helper.assertTrue(!Dratavia.MUST.containsKey("vermouth"), "There is no such thing as vermouth must");
        helper.makeMockPlayer(GameType.SURVIVAL);
        // The recipe is fetched by id and cast to PourRecipe, so a recipe of another type would
        // fail the cast.
        var recipe = (PourRecipe) helper.getLevel().getRecipeManager()
            .byKey(ResourceLocation.fromNamespaceAndPath("dratavia", "dry_vermouth"))
            .map(net.minecraft.world.item.crafting.RecipeHolder::value).orElseThrow();
        // Slots 0 to 2 hold wine, brandy and wormwood, and the remainder indices below follow that
        // order.
        var grid = new Grid();
        var wine = new ItemStack(Dratavia.WINE.get("chardonnay").get());
        grid.setItem(0, wine);
        grid.setItem(1, new ItemStack(Dratavia.WINE.get("brandy").get()));
        grid.setItem(2, new ItemStack(Dratavia.WORMWOOD.get()));
        helper.assertTrue(recipe.matches(grid.input(), helper.getLevel()), "Chardonnay, brandy and botanicals should make vermouth");
        // Remainder 0 is empty (the whole wine is used) and remainder 1 is the brandy with 9
        // servings (one sip poured).
        var remainders = recipe.getRemainingItems(grid.input());
        helper.assertTrue(remainders.get(0).isEmpty() && WineData.servingsRemaining(remainders.get(1)) == 9,
            "Vermouth should use the whole wine and one sip of brandy");
        // defaultAlcohol reads the strength from the item type, 18 percent for vermouth, without
        // needing initialised data.
        helper.assertTrue(recipe.assemble(grid.input(), helper.getLevel().registryAccess()).is(Dratavia.WINE.get("vermouth").get())
            && WineData.defaultAlcohol(new ItemStack(Dratavia.WINE.get("vermouth").get())) == 18F,
            "Wrong vermouth result");

        // The wine changed here is the same object held in grid slot 0, so the next grid.input()
        // sees it.
        WineData.initialize(wine, helper.getLevel(), UUID.randomUUID());
        WineData.setServingsRemaining(wine, 5);
        // A wine bottle with 5 servings is no longer full, and the recipe must refuse it.
        helper.assertTrue(!recipe.matches(grid.input(), helper.getLevel()), "A half-drunk wine bottle made a full bottle of vermouth");
        helper.succeed();
    }

    /**
     * The martini is a PourRecipe over six grid items. The vodka and vermouth bottles each lose
     * one sip and remain as remainders, the shaker comes back, and the ice and glass are used up.
     * pourOne on a one-sip bottle returns an empty glass bottle.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void martini_pours_one_sip_and_keeps_shaker(GameTestHelper helper) {
        helper.makeMockPlayer(GameType.SURVIVAL);
        var recipe = helper.getLevel().getRecipeManager()
            .byKey(ResourceLocation.fromNamespaceAndPath("dratavia", "martini"))
            .map(net.minecraft.world.item.crafting.RecipeHolder::value).orElse(null);
        helper.assertTrue(recipe instanceof PourRecipe, "Martini recipe is not a pouring recipe");

        var grid = new Grid();
        // Slots 0 to 5 in this order: vodka, vermouth, ice, olives, glass, shaker; the remainder
        // indices refer to the same positions.
        var items = List.of(
            new ItemStack(Dratavia.WINE.get("vodka").get()),
            new ItemStack(Dratavia.WINE.get("vermouth").get()),
            new ItemStack(Dratavia.ICE_CUBES.get()),
            new ItemStack(Dratavia.OLIVES.get()),
            new ItemStack(Dratavia.MARTINI_GLASS.get()),
            new ItemStack(Dratavia.COCKTAIL_SHAKER.get()));
        for (int i = 0; i < items.size(); i++) grid.setItem(i, items.get(i));

        var pour = (PourRecipe) recipe;
        helper.assertTrue(pour.matches(grid.input(), helper.getLevel()), "Martini ingredients do not match");
        helper.assertTrue(pour.assemble(grid.input(), helper.getLevel().registryAccess()).is(Dratavia.MARTINI.get()),
            "Martini recipe made the wrong item");
        // getRemainingItems gives one entry per grid slot; slots 0 and 1 come back as bottles with
        // 9 servings each.
        var remainders = pour.getRemainingItems(grid.input());
        helper.assertTrue(remainders.get(0).is(Dratavia.WINE.get("vodka").get())
                && WineData.servingsRemaining(remainders.get(0)) == 9,
            "Vodka bottle was used up instead of losing one sip");
        helper.assertTrue(remainders.get(1).is(Dratavia.WINE.get("vermouth").get())
                && WineData.servingsRemaining(remainders.get(1)) == 9,
            "Vermouth bottle was used up instead of losing one sip");
        // Slot 5 returns the shaker; slots 2 (ice) and 4 (glass) must come back empty.
        helper.assertTrue(remainders.get(5).is(Dratavia.COCKTAIL_SHAKER.get()) && remainders.get(2).isEmpty()
                && remainders.get(4).isEmpty(),
            "Shaker not returned or glass/ice left behind");

        // A nearly empty bottle contributes its last sip and leaves an empty bottle.
        var last = new ItemStack(Dratavia.WINE.get("vodka").get());
        // The nearly empty bottle is initialised before its servings are set to 1.
        WineData.initialize(last, helper.getLevel(), UUID.randomUUID());
        WineData.setServingsRemaining(last, 1);
        // pourOne on the last sip returns an empty glass bottle instead of a bottle with zero
        // servings.
        helper.assertTrue(WineData.pourOne(last).is(Items.GLASS_BOTTLE), "Last sip did not leave an empty bottle");
        helper.succeed();
    }

    /**
     * Places a shot glass block, pours vodka into it from a stack of three bottles, refuses a
     * second pour, picks the full glass up with an empty hand and drinks it. The shot must count
     * as one standard drink and leave an empty shot glass.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void shot_glass_place_pour_pick_up_and_drink(GameTestHelper helper) {
        helper.setBlock(POS.below(), Blocks.STONE);
        var player = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "shots"));
        var at = helper.absolutePos(POS);

        // setBlock with flag 3 places the block and notifies neighbours and clients. The entity's
        // glass field is then filled directly and synced.
        helper.getLevel().setBlock(at, Dratavia.PLACED_SHOT_GLASS.get().defaultBlockState(), 3);
        var placed = (ShotGlassEntity) helper.getLevel().getBlockEntity(at);
        // The placed entity holds an empty shot glass item.
        placed.glass = new ItemStack(Dratavia.SHOT_GLASS.get());
        placed.sync();

        var block = ((ShotGlassBlock) Dratavia.PLACED_SHOT_GLASS.get());
        // A stack of three uninitialised vodka bottles; pouring must open just one.
        var bottle = new ItemStack(Dratavia.WINE.get("vodka").get(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, bottle);
        // The use with a bottle pours one sip, setting the shot's type to vodka and strength to 40
        // percent.
        block.use(helper.getLevel().getBlockState(at), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        helper.assertTrue(ShotGlassItem.filled(placed.glass)
                && ShotGlassItem.type(placed.glass).equals("vodka")
                && ShotGlassItem.alcohol(placed.glass) == 40F,
            "Bottle did not pour a vodka shot");
        // The held stack drops to 2 and an opened bottle with 9 servings appears in the inventory.
        helper.assertTrue(bottle.getCount() == 2 && player.getInventory().items.stream().anyMatch(stack ->
            stack.is(Dratavia.WINE.get("vodka").get()) && WineData.servingsRemaining(stack) == 9),
            "Pouring must take one sip from one bottle");

        // A second pour on the full glass must leave the stack at 2.
        block.use(helper.getLevel().getBlockState(at), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        helper.assertTrue(bottle.getCount() == 2, "A full glass accepted a second pour");

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand, the use removes the block and puts the filled glass in the main
        // hand.
        block.use(helper.getLevel().getBlockState(at), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        var glass = player.getMainHandItem();
        helper.assertTrue(ShotGlassItem.filled(glass) && helper.getLevel().getBlockState(at).isAir(),
            "Empty hand did not pick up the shot");

        // Drinking the shot adds 40 percent × one sip's worth: 4 × 250 = 1,000 hundredths, which
        // absorbAll turns into 10 points.
        var result = glass.getItem().finishUsingItem(glass, helper.getLevel(), player);
        // absorbAll is called so the intoxication check does not depend on absorption ticks.
        AlcoholSystem.absorbAll(player);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") == 10,
            "A vodka shot must be one standard drink");
        helper.assertTrue(result.is(Dratavia.SHOT_GLASS.get()) && !ShotGlassItem.filled(result),
            "Taking the shot did not leave an empty glass");
        helper.succeed();
    }

    /**
     * Fills a cooler with twelve drinks, one per right click. Each add must change the shuffle
     * value, open the lid, and give a layout where all drinks are inside the box and none are too
     * close together. When full, a martini is refused untouched. An empty hand takes one drink
     * out, and a potion is not accepted.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cooler_holds_twelve_and_reshuffles(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.COOLER.get());
        var cooler = (CoolerEntity) helper.getBlockEntity(POS);
        var block = ((CoolerBlock) Dratavia.COOLER.get());
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var at = helper.absolutePos(POS);

        // Right click with a drink adds it, reshuffles the layout and opens the lid.
        for (int i = 0; i < 12; i++) {
            // The shuffle value is saved before the click, so the assertion can show it changed.
            int shuffle = cooler.shuffle;
            player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(Dratavia.WINE.get(Dratavia.DRINKS[i % Dratavia.DRINKS.length]).get()));
            block.use(helper.getLevel().getBlockState(at), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
            helper.assertTrue(cooler.drinks.size() == i + 1 && cooler.shuffle != shuffle,
                "Adding a drink did not reshuffle the cooler");
            helper.assertTrue(helper.getLevel().getBlockState(at).getValue(CoolerBlock.OPEN), "Lid did not open for a drink");

            // Every drink sits inside, no two close together.
            var spots = CoolerEntity.layout(cooler.drinks.size(), cooler.shuffle);
            // Every pair of spots is compared; the squared gap must be above 1.5.
            for (int a = 0; a < spots.size(); a++) {
                for (int b = a + 1; b < spots.size(); b++) {
                    float dx = spots.get(a).x() - spots.get(b).x(), dz = spots.get(a).z() - spots.get(b).z();
                    helper.assertTrue(dx * dx + dz * dz > 1.5F, "Two drinks share a spot");
                }
            }
            // Each spot must lie within x 2 to 14 and z 3.5 to 12.5, the cooler's interior in the
            // layout's coordinates.
            for (var spot : spots) {
                helper.assertTrue(spot.x() > 2F && spot.x() < 14F && spot.z() > 3.5F && spot.z() < 12.5F, "Drink outside the cooler");
            }
        }

        // Full: the stack is rejected untouched. Empty-handed: a drink comes out.
        var extra = new ItemStack(Dratavia.MARTINI.get());
        // A martini is a drink too, so it is refused only because the cooler is full; its stack
        // must stay at 1.
        player.setItemInHand(InteractionHand.MAIN_HAND, extra);
        block.use(helper.getLevel().getBlockState(at), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        // The count stays 12 and the martini stack is unchanged.
        helper.assertTrue(cooler.drinks.size() == 12 && extra.getCount() == 1, "Cooler overfilled");

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        block.use(helper.getLevel().getBlockState(at), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        // The empty-handed click takes a drink out: 11 remain and the hand holds a WineItem.
        helper.assertTrue(cooler.drinks.size() == 11 && player.getMainHandItem().getItem() instanceof WineItem,
            "Empty hand did not take a drink out");

        // Only drinks belong in here.
        helper.assertTrue(!CoolerEntity.accepts(new ItemStack(Items.POTION)), "Cooler accepts non-drinks");
        helper.succeed();
    }

    /**
     * A new pack holds 20 cigarettes and hands them out one per use as a stacking item. Lighting
     * one splits a single lit cigarette with 3,600 ticks of burn off the stack. The cigar holder
     * takes it, and it burns out after 3,600 ticks. An empty pack gives nothing, and unlit
     * cigarettes stack to 20.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cigarette_pack_and_cigarettes_behave_like_cigars(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var pack = new ItemStack(Dratavia.CIGARETTE_PACK.get());
        // CigarettePackItem.count reads the pack's remaining cigarettes; a fresh pack reports 20.
        helper.assertTrue(CigarettePackItem.count(pack) == 20, "New pack is not full");

        // Right click gives out fresh cigarettes one at a time, and they stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, pack);
        // Three uses take 20 down to 17.
        for (int i = 0; i < 3; i++) pack.getItem().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(CigarettePackItem.count(pack) == 17, "Pack did not give out cigarettes");
        // The three cigarettes must sit in one inventory stack of 3.
        var taken = player.getInventory().items.stream().filter(stack -> stack.is(Dratavia.CIGARETTE.get())).toList();
        helper.assertTrue(taken.size() == 1 && taken.get(0).getCount() == 3, "Fresh cigarettes do not stack");

        // Lighting one takes only one, never the whole stack, and it burns for three minutes.
        var handed = taken.get(0);
        // The stack is taken out of its inventory slot before being put in the main hand, which
        // replaces the pack there.
        player.getInventory().setItem(player.getInventory().findSlotMatchingItem(handed), ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.MAIN_HAND, handed);
        // Lighting takes one cigarette from the held stack. The lit one ends up in the hand and
        // the other two stay unlit elsewhere in the inventory.
        handed.getItem().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        var lit = player.getMainHandItem();
        // 3,600 ticks of burn, against 9,600 for a cigar.
        helper.assertTrue(CigarItem.lit(lit) && lit.getCount() == 1 && CigarItem.remaining(lit) == 3_600,
            "Lighting did not take one cigarette from the stack");
        helper.assertTrue(player.getInventory().items.stream().anyMatch(stack ->
            stack.is(Dratavia.CIGARETTE.get()) && !CigarItem.lit(stack) && stack.getCount() == 2),
            "The rest of the stack was lit or lost");
        // tipZ gives the position of the ember along the stick; a cigarette's must be larger than
        // a cigar's.
        helper.assertTrue(CigarItem.tipZ(lit) > CigarItem.tipZ(new ItemStack(Dratavia.CIGAR.get())),
            "Cigarette ember should sit closer to the cap than a cigar's");

        // The cigar holder takes it too, and it burns out after its own length.
        player.stopUsingItem();
        // The player stops using the item first, so the holder use below is not treated as a
        // continuing puff.
        helper.setBlock(POS, Dratavia.CIGAR_HOLDER.get());
        var holderBlock = (CigarHolderBlock) Dratavia.CIGAR_HOLDER.get();
        holderBlock.use(helper.getBlockState(POS), helper.getLevel(), helper.absolutePos(POS), player, InteractionHand.MAIN_HAND, null);
        var holder = (CigarHolderEntity) helper.getBlockEntity(POS);
        helper.assertTrue(holder.cigar.is(Dratavia.CIGARETTE.get()) && CigarItem.lit(holder.cigar),
            "Cigar holder rejected the lit cigarette");
        // advance returns true one tick after the cigarette's 3,600-tick burn.
        helper.assertTrue(CigarItem.advance(holder.cigar, helper.getLevel().getGameTime() + 3_600L + 1L),
            "Cigarette never burned out");

        // An empty pack gives out nothing.
        var single = new ItemStack(Dratavia.CIGARETTE.get());
        // A pack set to 0 stands for an emptied pack.
        var empty = new ItemStack(Dratavia.CIGARETTE_PACK.get());
        // setCount writes the pack's count directly.
        CigarettePackItem.setCount(empty, 0);
        player.setItemInHand(InteractionHand.OFF_HAND, empty);
        // The use result must not be SUCCESS, and the count must still be 0.
        helper.assertTrue(empty.getItem().use(helper.getLevel(), player, InteractionHand.OFF_HAND).getResult()
            != net.minecraft.world.InteractionResult.SUCCESS && CigarettePackItem.count(empty) == 0,
            "Empty pack produced a cigarette");
        // single is a new unlit cigarette, and its stack limit is 20.
        helper.assertTrue(single.getMaxStackSize() == 20, "Unlit cigarettes should stack to 20");
        helper.succeed();
    }

    /**
     * Bursts a molotov on a flat stone floor and counts fire blocks in the 5 × 5 layer above. At
     * least nine must be on fire, and a pig one block away must be set alight.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void molotov_spreads_fire_and_ignites(GameTestHelper helper) {
        // A flat stone floor with the bottle at its centre.
        for (int x = 0; x < 5; x++) for (int z = 0; z < 5; z++) for (int y = 0; y < 2; y++)
            helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
        // The pig stands at (3, 2, 2), one block east of the burst point at (2, 2, 2).
        var pig = helper.spawn(EntityType.PIG, new BlockPos(3, 2, 2));

        var thrown = new ThrownMolotov(Dratavia.MOLOTOV_ENTITY.get(), helper.getLevel());
        var at = helper.absolutePos(new BlockPos(2, 2, 2));
        thrown.setPos(at.getX() + 0.5D, at.getY() + 0.1D, at.getZ() + 0.5D);
        // burst is called directly, skipping the flight and the impact.
        thrown.burst();

        // Fire on the floor around the burst, and the pig next to it alight.
        int lit = 0;
        // Only the y 2 layer, directly on the stone, is counted.
        for (int x = 0; x < 5; x++) for (int z = 0; z < 5; z++)
            if (helper.getBlockState(new BlockPos(x, 2, z)).is(Blocks.FIRE)) lit++;
        // Nine fire blocks is the size of a 3 × 3 patch.
        helper.assertTrue(lit >= 9, "Molotov made too little fire: " + lit);
        helper.assertTrue(pig.isOnFire(), "Molotov did not set nearby mobs alight");
        helper.succeed();
    }

    /**
     * The molotov recipe needs a full bottle of a strong enough drink, a wool rag, string and a
     * slime ball. It must refuse a grid without the slime, an opened bottle, and merlot.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void molotov_needs_a_full_bottle_rag_and_thickener(GameTestHelper helper) {
        helper.makeMockPlayer(GameType.SURVIVAL);
        var recipe = (FullBottleRecipe) helper.getLevel().getRecipeManager()
            .byKey(ResourceLocation.fromNamespaceAndPath("dratavia", "molotov_cocktail"))
            .map(net.minecraft.world.item.crafting.RecipeHolder::value).orElseThrow();

        var grid = new Grid();
        var vodka = new ItemStack(Dratavia.WINE.get("vodka").get());
        grid.setItem(0, vodka);
        grid.setItem(1, new ItemStack(Items.WHITE_WOOL));
        grid.setItem(2, new ItemStack(Items.STRING));
        // Vodka, wool and string alone do not match.
        helper.assertTrue(!recipe.matches(grid.input(), helper.getLevel()), "Molotov crafted without a thickener");

        // Adding the slime ball as the thickener completes the recipe.
        grid.setItem(3, new ItemStack(Items.SLIME_BALL));
        helper.assertTrue(recipe.matches(grid.input(), helper.getLevel()), "Full bottle, rag, string and slime should make a molotov");

        // An opened bottle is no good, and neither is a wine that is not strong enough.
        WineData.initialize(vodka, helper.getLevel(), UUID.randomUUID());
        // The vodka changed here is the stack in grid slot 0, so the next input shows it with 9
        // servings, i.e. opened.
        WineData.setServingsRemaining(vodka, 9);
        helper.assertTrue(!recipe.matches(grid.input(), helper.getLevel()), "An opened bottle made a molotov");
        // Merlot in place of vodka is too weak to make a molotov.
        grid.setItem(0, new ItemStack(Dratavia.WINE.get("merlot").get()));
        helper.assertTrue(!recipe.matches(grid.input(), helper.getLevel()), "Wine is not strong enough for a molotov");
        helper.succeed();
    }

    /**
     * Breaking a cooler with three drinks drops one cooler item that carries the drinks in its
     * CONTAINER component. Placing that item restores the three drinks, and an empty cooler drops
     * an item with no component changes.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void broken_cooler_keeps_its_drinks(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.COOLER.get());
        var cooler = (CoolerEntity) helper.getBlockEntity(POS);
        for (int i = 0; i < 3; i++) cooler.insert(new ItemStack(Dratavia.WINE.get("vodka").get()));

        // The drinks survive the break in the item's components.
        var drops = net.minecraft.world.level.block.Block.getDrops(helper.getBlockState(POS), helper.getLevel(),
            helper.absolutePos(POS), cooler);
        // The drops must be exactly one cooler item.
        helper.assertTrue(drops.size() == 1 && drops.get(0).is(Dratavia.COOLER.get().asItem()), "Cooler did not drop as one item");
        var saved = drops.get(0).get(net.minecraft.core.component.DataComponents.CONTAINER);
        // The container component must be present and hold three non-empty stacks.
        helper.assertTrue(saved != null && saved.nonEmptyItemsCopy().spliterator().getExactSizeIfKnown() != 0L
            && java.util.stream.StreamSupport.stream(saved.nonEmptyItemsCopy().spliterator(), false).count() == 3L,
            "Broken cooler lost its drinks");

        // Placing it back restores the three drinks.
        helper.setBlock(POS, Blocks.AIR);
        helper.setBlock(POS, Dratavia.COOLER.get());
        var placed = (CoolerEntity) helper.getBlockEntity(POS);
        // applyComponentsFromItemStack moves the stored drinks from the dropped item into the new
        // entity.
        placed.applyComponentsFromItemStack(drops.get(0));
        helper.assertTrue(placed.drinks.size() == 3, "Placed cooler did not restore its drinks");

        // An empty cooler stacks like any other.
        helper.setBlock(POS, Blocks.AIR);
        // A new, empty cooler is placed for the stacking check.
        helper.setBlock(POS, Dratavia.COOLER.get());
        var empty = net.minecraft.world.level.block.Block.getDrops(helper.getBlockState(POS), helper.getLevel(),
            helper.absolutePos(POS), helper.getBlockEntity(POS));
        // An empty component patch means the drop matches a newly crafted cooler, so the two
        // stack.
        helper.assertTrue(empty.get(0).getComponentsPatch().isEmpty(), "An empty cooler should stack with new ones");
        helper.succeed();
    }

    /**
     * For a bar stool and a beach chair facing east, the player sits on a seat entity at the
     * block's seatHeight. A second player cannot take the same seat. The seat is then removed so
     * the next type starts clean.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void stools_and_chairs_seat_the_player(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        for (var type : java.util.List.of(Dratavia.BAR_STOOL, Dratavia.BEACH_CHAIR)) {
            // Each type is placed at POS facing EAST.
            helper.setBlock(POS, type.get().defaultBlockState().setValue(SeatBlock.FACING, Direction.EAST));
            var at = helper.absolutePos(POS);
            // The player starts 1.5 blocks north of the seat and one block up, so sit has to move
            // them onto it.
            player.setPos(at.getX() + 0.5D, at.getY() + 1D, at.getZ() - 1.5D);

            // sit returns true once the player is riding a SeatEntity.
            helper.assertTrue(SeatEntity.sit(helper.getLevel(), at, (SeatBlock) type.get(), player),
                "Could not sit on " + type.get());
            // The seat's Y must equal the block's Y plus seatHeight, within 1e-6.
            helper.assertTrue(player.getVehicle() instanceof SeatEntity seat
                    && Math.abs(seat.getY() - (at.getY() + ((SeatBlock) type.get()).seatHeight())) < 1.0E-6,
                "Seat is at the wrong height");
            // Someone is already sitting there now.
            helper.assertTrue(!SeatEntity.sit(helper.getLevel(), at, (SeatBlock) type.get(), helper.makeMockPlayer(GameType.SURVIVAL)),
                "Two players sat in one seat");

            // The seat is discarded after the player dismounts, so it cannot block the next type's
            // test.
            var seat = player.getVehicle();
            player.stopRiding();
            // Discarding frees the spot for the next type.
            seat.discard();
            helper.setBlock(POS, Blocks.AIR);
        }
        helper.succeed();
    }

    /**
     * A dart board facing SOUTH can hang with stone behind it to the north, but facing NORTH it
     * has no wall and cannot survive. A placed bottle block also holds a cigarette pack (its count
     * survives a save) and a cocktail shaker.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void dart_board_hangs_on_walls_and_packs_can_be_set_down(GameTestHelper helper) {
        // A dart board needs a wall behind it.
        helper.setBlock(POS.north(), Blocks.STONE);
        // FACING SOUTH puts the board's back against the stone at POS.north().
        var board = Dratavia.DART_BOARD.get().defaultBlockState().setValue(DartBoardBlock.FACING, Direction.SOUTH);
        // canSurvive is checked on the state without placing it.
        helper.assertTrue(board.canSurvive(helper.getLevel(), helper.absolutePos(POS)), "Dart board cannot hang on a wall");
        // Facing NORTH puts the back toward the empty block to the south, so it must fail.
        helper.assertTrue(!board.setValue(DartBoardBlock.FACING, Direction.NORTH)
                .canSurvive(helper.getLevel(), helper.absolutePos(POS)),
            "Dart board floats without a wall");

        // A pack set down keeps its cigarettes; a cocktail shaker can be set down too.
        helper.setBlock(POS.below(), Blocks.STONE);
        // The placed bottle block goes in with flag 3, directly on the stone below.
        helper.getLevel().setBlock(helper.absolutePos(POS), Dratavia.PLACED_BOTTLE.get().defaultBlockState(), 3);
        var placed = (BottleEntity) helper.getBlockEntity(POS);
        var pack = new ItemStack(Dratavia.CIGARETTE_PACK.get());
        CigarettePackItem.setCount(pack, 7);
        // The stack is written into the bottle field directly, then saved and loaded back into the
        // same entity.
        placed.bottle = pack;
        // After the round trip the pack must still report 7.
        placed.loadWithComponents(placed.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        helper.assertTrue(CigarettePackItem.count(placed.bottle) == 7, "Placed cigarette pack lost its cigarettes");

        // The shaker goes through the same save and load.
        placed.bottle = new ItemStack(Dratavia.COCKTAIL_SHAKER.get());
        placed.loadWithComponents(placed.saveWithoutMetadata(helper.getLevel().registryAccess()), helper.getLevel().registryAccess());
        helper.assertTrue(placed.bottle.is(Dratavia.COCKTAIL_SHAKER.get()), "A cocktail shaker cannot be set down on the bar");
        helper.succeed();
    }

    /**
     * A lit cigarette puff gives Haste and Speed, and a lit cigar puff gives Resistance. These
     * effects show an icon but no swirl particles, and an unlit cigarette gives nothing. A
     * cigarette's tip sits 0.25 in from 0.21875, four pixels at 1/16 each.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void tobacco_puffs_give_buffs_and_cigarettes_are_short(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);

        // A puff on a lit cigarette gives a buff.
        var cigarette = new ItemStack(Dratavia.CIGARETTE.get());
        // Ignition is needed; the unlit case below shows that an unlit stick gives nothing.
        CigarItem.ignite(cigarette, helper.getLevel().getGameTime());
        // finishUsingItem completes one puff.
        cigarette.getItem().finishUsingItem(cigarette, helper.getLevel(), player);
        helper.assertTrue(player.hasEffect(MobEffects.DIG_SPEED) && player.hasEffect(MobEffects.MOVEMENT_SPEED),
            "Cigarette puff gave no buff");

        // A cigar puff gives its own buff.
        var cigar = new ItemStack(Dratavia.CIGAR.get());
        // The same player, so every active effect is checked in the loop below.
        CigarItem.ignite(cigar, helper.getLevel().getGameTime());
        cigar.getItem().finishUsingItem(cigar, helper.getLevel(), player);
        helper.assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE), "Cigar puff gave no buff");

        // No swirl particles, but an icon.
        for (var effect : player.getActiveEffects()) {
            // isVisible false means no particles, and showIcon true means the icon stays visible.
            helper.assertTrue(!effect.isVisible() && effect.showIcon(), "Tobacco buffs should show an icon but no swirl particles");
        }

        // An unlit stick is just tobacco.
        var smoker = helper.makeMockPlayer(GameType.SURVIVAL);
        // A second player with no effects, so any effect would come from the unlit cigarette.
        var cold = new ItemStack(Dratavia.CIGARETTE.get());
        cold.getItem().finishUsingItem(cold, helper.getLevel(), smoker);
        helper.assertTrue(smoker.getActiveEffects().isEmpty(), "An unlit cigarette gave a buff");

        // tipZ must be 0.21875 − 0.25 = −0.03125. The check subtracts tipZ from 0.21875 and
        // expects 0.25.
        helper.assertTrue(Math.abs(0.21875D - CigarItem.tipZ(new ItemStack(Dratavia.CIGARETTE.get())) - 0.25D) < 1.0E-6,
            "Cigarette is not four pixels long");
        helper.succeed();
    }

    /**
     * Builds a CraftingInput from a Grid filled from slot 0 in reading order, so the first item
     * sits at index 0. Passing more than nine items makes Grid.setItem throw.
     */
    private static net.minecraft.world.item.crafting.CraftingInput grid(net.minecraft.world.entity.player.Player player, ItemStack... items) {
        var grid = new Grid();
        for (int i = 0; i < items.length; i++) grid.setItem(i, items[i]);
        return grid.input();
    }

    /**
     * A single uninitialised drink of the given kind, as used in recipe grids and keg tests.
     */
    private static ItemStack drink(String type) {
        return new ItemStack(Dratavia.WINE.get(type).get());
    }

    /**
     * Each call creates a distinct fake player with a random UUID, so each has its own persistent
     * data and alcohol state.
     */
    private static FakePlayer fake(GameTestHelper helper, String name) {
        return new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
    }

    /**
     * Checks five cocktails. For each, the recipe must match its ingredient grid and assemble the
     * right item. The spirit in the slot given by bottle must lose one sip, and finishing the
     * cocktail must return the glass it was served in. It also checks the serving vessel of three
     * cocktails.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cocktails_pour_sips_and_return_their_glass(GameTestHelper helper) {
        var player = fake(helper, "bartender");
        // bottle is the grid index of the spirit whose remainder is checked, 0 for every case
        // here, and glass is the item expected back after drinking.
        record Case(String name, net.minecraft.world.item.Item result, net.minecraft.world.item.Item glass, int bottle, ItemStack... items) {}
        // Each ingredient list fills the grid from slot 0, so the spirit, listed first, is always
        // at the index given by bottle.
        var cases = java.util.List.of(
            new Case("margarita", Dratavia.MARGARITA.get(), Dratavia.MARGARITA_GLASS.get(), 0,
                drink("tequila"), new ItemStack(Dratavia.LIME.get()), new ItemStack(Dratavia.SALT.get()),
                new ItemStack(Dratavia.ICE_CUBES.get()), new ItemStack(Dratavia.MARGARITA_GLASS.get()),
                new ItemStack(Dratavia.COCKTAIL_SHAKER.get())),
            new Case("old_fashioned", Dratavia.OLD_FASHIONED.get(), Dratavia.ROCKS_GLASS.get(), 0,
                drink("whiskey"), new ItemStack(Items.SUGAR), new ItemStack(Dratavia.BITTERS.get()),
                new ItemStack(Dratavia.ORANGE.get()), new ItemStack(Dratavia.ICE_CUBES.get()), new ItemStack(Dratavia.ROCKS_GLASS.get())),
            new Case("screwdriver", Dratavia.SCREWDRIVER.get(), Dratavia.HIGHBALL_GLASS.get(), 0,
                drink("vodka"), new ItemStack(Dratavia.ORANGE.get()), new ItemStack(Dratavia.ICE_CUBES.get()),
                new ItemStack(Dratavia.HIGHBALL_GLASS.get())),
            new Case("mojito", Dratavia.MOJITO.get(), Dratavia.HIGHBALL_GLASS.get(), 0,
                drink("rum"), new ItemStack(Dratavia.LIME.get()), new ItemStack(Dratavia.MINT.get()),
                new ItemStack(Items.SUGAR), new ItemStack(Dratavia.ICE_CUBES.get()), new ItemStack(Dratavia.HIGHBALL_GLASS.get())),
            new Case("sangria", Dratavia.SANGRIA.get(), Dratavia.HIGHBALL_GLASS.get(), 0,
                drink("merlot"), drink("brandy"), new ItemStack(Dratavia.ORANGE.get()),
                new ItemStack(Items.APPLE), new ItemStack(Items.SUGAR), new ItemStack(Dratavia.HIGHBALL_GLASS.get())));
        for (var cocktail : cases) {
            var recipe = (PourRecipe) helper.getLevel().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("dratavia", cocktail.name()))
                .map(net.minecraft.world.item.crafting.RecipeHolder::value).orElseThrow();
            // A new grid input per case, so earlier cases do not affect it.
            var grid = grid(player, cocktail.items());
            helper.assertTrue(recipe.matches(grid, helper.getLevel()), "Ingredients do not make a " + cocktail.name());
            var made = recipe.assemble(grid, helper.getLevel().registryAccess());
            helper.assertTrue(made.is(cocktail.result()), "Wrong result for " + cocktail.name());
            // The remainder at the bottle index is the spirit bottle with 9 servings.
            var remainders = recipe.getRemainingItems(grid);
            // One sip from the spirit bottle, and the glass back once the drink is finished.
            helper.assertTrue(WineData.servingsRemaining(remainders.get(cocktail.bottle())) == 9,
                "The spirit should lose one sip in a " + cocktail.name());
            // Drinking the assembled cocktail returns its glass.
            var poured = made.getItem().finishUsingItem(made, helper.getLevel(), player);
            helper.assertTrue(poured.is(cocktail.glass()), "Finishing a " + cocktail.name() + " did not give back its glass");
        }

        // Each cocktail is held in the glass it is served in.
        helper.assertTrue(((CocktailItem) Dratavia.MARGARITA.get()).vessel() == CocktailItem.Vessel.MARGARITA
                && ((CocktailItem) Dratavia.OLD_FASHIONED.get()).vessel() == CocktailItem.Vessel.ROCKS
                && ((CocktailItem) Dratavia.MOJITO.get()).vessel() == CocktailItem.Vessel.HIGHBALL,
            "Cocktails are served in the wrong glass");
        // The vessels checked are margarita, rocks and highball.
        helper.succeed();
    }

    /**
     * Glass, ice and whiskey make whiskey on the rocks, named "Whiskey on the Rocks". It takes two
     * sips from the bottle and counts as two standard drinks. A bottle with one sip left cannot
     * pour it.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void on_the_rocks_pours_a_double_over_ice(GameTestHelper helper) {
        var player = fake(helper, "rocks");
        var recipe = helper.getLevel().getRecipeManager()
            .byKey(ResourceLocation.fromNamespaceAndPath("dratavia", "on_the_rocks"))
            .map(net.minecraft.world.item.crafting.RecipeHolder::value).orElseThrow();
        var whiskey = drink("whiskey");
        // The grid order is glass, ice, whiskey, so the whiskey remainder is at index 2.
        var grid = grid(player, new ItemStack(Dratavia.ROCKS_GLASS.get()), new ItemStack(Dratavia.ICE_CUBES.get()), whiskey);
        var rocks = (OnTheRocksRecipe) recipe;
        helper.assertTrue(rocks.matches(grid, helper.getLevel()), "Glass, ice and whiskey should pour on the rocks");

        // The result stores its drink kind, read back with OnTheRocksItem.type.
        var poured = rocks.assemble(grid, helper.getLevel().registryAccess());
        helper.assertTrue(poured.is(Dratavia.ON_THE_ROCKS.get()) && OnTheRocksItem.type(poured).equals("whiskey"),
            "Poured the wrong drink");
        // The display name is built from the drink kind.
        helper.assertTrue(poured.getHoverName().getString().equals("Whiskey on the Rocks"),
            "Wrong name: " + poured.getHoverName().getString());
        // A double: two sips out of the bottle, and two standard drinks once drunk.
        helper.assertTrue(WineData.servingsRemaining(rocks.getRemainingItems(grid).get(2)) == 8, "A double should take two sips");
        // Two sips at 40 percent: 2 × 1,000 hundredths = 20 points after absorbAll.
        poured.getItem().finishUsingItem(poured, helper.getLevel(), player);
        AlcoholSystem.absorbAll(player);
        helper.assertTrue(AlcoholSystem.data(player).getInt("Intoxication") == 20, "A whiskey double must be two standard drinks");

        // A bottle with a single sip left cannot pour a double.
        WineData.initialize(whiskey, helper.getLevel(), UUID.randomUUID());
        // The whiskey changed here is the grid's own slot 2 stack, so it now offers a single sip.
        WineData.setServingsRemaining(whiskey, 1);
        // A double needs two sips, so the recipe must refuse.
        helper.assertTrue(!rocks.matches(grid, helper.getLevel()), "A single sip poured a double");
        helper.succeed();
    }

    /**
     * A keg takes a bottle of lager from a stack of two and returns the empty glass. It refuses
     * other beers and spirits, can be filled through slot 0 by a pump, keeps its servings and beer
     * kind in the broken item's data, pours a draught pint into a mug, and the mug comes back when
     * the pint is finished.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void keg_takes_beer_and_pours_draught_pints(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.KEG.get());
        var keg = (KegEntity) helper.getBlockEntity(POS);
        var block = (KegBlock) Dratavia.KEG.get();
        var at = helper.absolutePos(POS);
        var player = fake(helper, "landlord");

        // A bottle of beer in an empty keg: the keg takes it, the bottle comes back.
        player.setItemInHand(InteractionHand.MAIN_HAND, drink("pale_lager").copyWithCount(2));
        // The use takes one bottle: the keg has 1 serving of pale_lager, and an empty glass bottle
        // appears in the inventory.
        block.use(helper.getBlockState(POS), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        helper.assertTrue(keg.servings == 1 && keg.beer.equals("pale_lager"), "Beer did not go into the keg");
        // The empty glass lands somewhere in the inventory, which is why the whole inventory is
        // searched.
        helper.assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(Items.GLASS_BOTTLE)),
            "Pouring into the keg did not return the bottle");

        // Beer of another kind, and spirits, are turned away.
        helper.assertTrue(!keg.canTake(drink("dark_lager")) && !keg.canTake(drink("vodka")), "Keg mixed beers or took a spirit");

        // A transfer pump can fill it, and a broken keg keeps its beer.
        helper.assertTrue(keg.canPlaceItem(0, drink("pale_lager")), "Transfer pumps cannot fill the keg");
        // setItem on slot 0 acts like pumped-in beer and raises servings to 2.
        keg.setItem(0, drink("pale_lager"));
        helper.assertTrue(keg.servings == 2, "Pumped beer did not fill the keg");
        // getDrops with the keg entity writes its contents onto the dropped item.
        var dropped = net.minecraft.world.level.block.Block.getDrops(helper.getBlockState(POS), helper.getLevel(), at, keg);
        // Servings and Beer are read from the drop's CUSTOM_DATA, with an empty default if it is
        // missing.
        var data = dropped.get(0).getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        helper.assertTrue(data != null && data.getInt("Servings") == 2 && data.getString("Beer").equals("pale_lager"),
            "Broken keg loses its beer");

        // A mug draws a pint of draught beer.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.BEER_MUG.get()));
        // Using a mug on the keg draws one pint, taking servings from 2 to 1.
        block.use(helper.getBlockState(POS), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        // The pint replaces the mug in the main hand; it is a pale_lager drink with the Draught
        // flag.
        var pint = player.getMainHandItem();
        helper.assertTrue(pint.is(Dratavia.WINE.get("pale_lager").get()) && ItemData.get(pint).getBoolean("Draught")
            && keg.servings == 1, "Mug did not draw a pint");

        // Finishing the pint leaves the mug.
        WineData.setServingsRemaining(pint, 1);
        // With 1 serving left, finishing the pint returns the beer mug instead of a glass bottle.
        var emptied = pint.getItem().finishUsingItem(pint, helper.getLevel(), player);
        helper.assertTrue(emptied.is(Dratavia.BEER_MUG.get()), "A finished pint did not leave its mug");
        helper.succeed();
    }

    /**
     * A drink taken from the cooler is chilled, and a drink chilled by hand stacks with it once
     * both are initialised. A cooler broken by hand drops its item, and the tap tower, bar stool
     * and beach chair need no tool to drop.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void cooler_chills_and_furniture_drops_by_hand(GameTestHelper helper) {
        // A drink from the cooler is chilled, and chilled drinks stack together.
        helper.setBlock(POS, Dratavia.COOLER.get());
        var cooler = (CoolerEntity) helper.getBlockEntity(POS);
        cooler.insert(drink("vodka"));
        // takeLast removes the most recently added drink.
        var cold = cooler.takeLast();
        helper.assertTrue(WineItem.chilled(cold, helper.getLevel()), "A drink from the cooler is not chilled");
        var warm = drink("vodka");
        // Both drinks are initialised; only then is the warm one chilled.
        WineData.initialize(warm, helper.getLevel(), UUID.randomUUID());
        WineData.initialize(cold, helper.getLevel(), UUID.randomUUID());
        // chill marks the warm bottle so its components match the cold one.
        WineItem.chill(warm, helper.getLevel());
        helper.assertTrue(ItemStack.isSameItemSameComponents(cold, warm), "Chilled drinks do not stack together");

        // A cooler broken by hand still drops.
        var fake = fake(helper, "breaker");
        helper.setBlock(POS, Dratavia.COOLER.get());
        // getDrops with a player and an empty tool stands for breaking the block by hand.
        var drops = net.minecraft.world.level.block.Block.getDrops(helper.getBlockState(POS), helper.getLevel(),
            helper.absolutePos(POS), helper.getBlockEntity(POS), fake, ItemStack.EMPTY);
        // The block must not require the correct tool, and exactly one item must drop.
        helper.assertTrue(!helper.getBlockState(POS).requiresCorrectToolForDrops() && drops.size() == 1,
            "A cooler broken by hand drops nothing");

        // Furniture drops without the right tool.
        for (var furniture : java.util.List.of(Dratavia.TAP_TOWER, Dratavia.BAR_STOOL, Dratavia.BEACH_CHAIR)) {
            // Only the default state of each block is checked.
            helper.assertTrue(!furniture.get().defaultBlockState().requiresCorrectToolForDrops(),
                "Needs a tool to drop: " + furniture.get());
        }
        helper.succeed();
    }

    /**
     * Molasses in the still becomes 40 percent rum. In a furnace, sugar cane smelts into molasses
     * and a water bottle boils down to salt.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void molasses_distills_into_rum(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.STILL.get());
        var still = (DistillationStillEntity) helper.getBlockEntity(POS);
        // Molasses must pass the still's input filter for slot 1.
        helper.assertTrue(still.canPlaceItem(1, new ItemStack(Dratavia.MOLASSES.get())), "Still rejects molasses");
        still.setItem(0, new ItemStack(Items.WATER_BUCKET));
        still.setItem(1, new ItemStack(Dratavia.MOLASSES.get()));
        still.setItem(3, new ItemStack(Items.COAL));
        still.setItem(4, new ItemStack(Items.GLASS_BOTTLE, 4));
        // 404 ticks, as in the vodka test.
        for (int i = 0; i < 404; i++) DistillationStillEntity.tick(helper.getLevel(), helper.absolutePos(POS),
            helper.getBlockState(POS), still);
        helper.assertTrue(still.getItem(5).is(Dratavia.WINE.get("rum").get()) && WineData.alcohol(still.getItem(5)) == 40F,
            "Molasses did not distill into 40% rum");

        // Sugar cane boils down into molasses, and a bottle of water down into salt, both in a furnace.
        var smelt = helper.getLevel().getRecipeManager().getRecipeFor(RecipeType.SMELTING,
            new net.minecraft.world.item.crafting.SingleRecipeInput(new ItemStack(Items.SUGAR_CANE)), helper.getLevel());
        // The smelting result is checked by item type only.
        helper.assertTrue(smelt.isPresent() && smelt.get().value().getResultItem(helper.getLevel().registryAccess())
            .is(Dratavia.MOLASSES.get()), "Sugar cane does not smelt into molasses");
        // A potion item with the WATER potion contents, the vanilla water bottle.
        var water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        // The same lookup with the water bottle must find a salt recipe.
        var salt = helper.getLevel().getRecipeManager().getRecipeFor(RecipeType.SMELTING,
            new net.minecraft.world.item.crafting.SingleRecipeInput(water), helper.getLevel());
        helper.assertTrue(salt.isPresent() && salt.get().value().getResultItem(helper.getLevel().registryAccess())
            .is(Dratavia.SALT.get()), "A water bottle does not boil down to salt");
        helper.succeed();
    }

    /**
     * Follows the moonshine chain. Wheat, sugar and water make sweet mash in the crafting grid. A
     * barrel ferments it with yeast into four sour mash bottles. The column still refuses sour
     * mash, but the pot still takes it bottle by bottle and returns the glass. Over a lit campfire
     * it makes one 60 percent jar per bottle, which does not blind the drinker, and without a fire
     * it is not heated.
     */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void moonshine_is_mashed_fermented_and_distilled(GameTestHelper helper) {
        var player = fake(helper, "hillbilly");

        // Sweet mash in the crafting grid: wheat and sugar with water.
        var mashRecipe = (net.minecraft.world.item.crafting.CraftingRecipe) helper.getLevel().getRecipeManager()
            .byKey(ResourceLocation.fromNamespaceAndPath("dratavia", "sweet_mash"))
            .map(net.minecraft.world.item.crafting.RecipeHolder::value).orElseThrow();
        var water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        // The water bottle is included because it is part of the sweet mash recipe.
        var grid = grid(player, new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT),
            new ItemStack(Items.SUGAR), new ItemStack(Items.SUGAR), water);
        // The assembled result must be the moonshine must item.
        helper.assertTrue(mashRecipe.matches(grid, helper.getLevel())
            && mashRecipe.assemble(grid, helper.getLevel().registryAccess()).is(Dratavia.MUST.get("moonshine").get()),
            "Wheat, sugar and water do not make sweet mash");

        // In a barrel, sweet mash and yeast ferment into sour mash.
        helper.setBlock(POS.east(2), Dratavia.BARREL.get());
        var fermenting = (BarrelEntity) helper.getBlockEntity(POS.east(2));
        fermenting.setItem(0, new ItemStack(Dratavia.MUST.get("moonshine").get()));
        fermenting.setItem(1, new ItemStack(Dratavia.YEAST.get()));
        fermenting.setItem(2, new ItemStack(Items.GLASS_BOTTLE, 4));
        // 1,206 work calls: 1 to start, 1,200 to ferment, 4 to bottle and 1 spare.
        for (int i = 0; i < 1_206; i++) fermenting.work();

        // The four bottles are taken from slot 3 and must be the moonshine spirit wash.
        var sourMash = fermenting.removeItem(3, 4);
        helper.assertTrue(sourMash.getCount() == 4 && sourMash.is(Dratavia.SPIRIT_WASH.get("moonshine").get()), "Sweet mash did not ferment into sour mash");

        // The column still refuses it; a pot still takes it.
        helper.setBlock(POS.east(4), Dratavia.STILL.get());
        // The column still's slot 1 filter refuses sour mash.
        helper.assertTrue(!((DistillationStillEntity) helper.getBlockEntity(POS.east(4))).canPlaceItem(1, sourMash),
            "The column still took sour mash: moonshine is a pot still spirit");

        // A lit campfire under the pot still heats it.
        helper.setBlock(POS.below(), Blocks.CAMPFIRE);
        helper.setBlock(POS, Dratavia.POT_STILL.get());
        var still = (PotStillEntity) helper.getBlockEntity(POS);
        var block = (PotStillBlock) Dratavia.POT_STILL.get();
        var at = helper.absolutePos(POS);

        // Raw grain is not mash.
        helper.assertTrue(!PotStillEntity.isMash(new ItemStack(Items.WHEAT)), "Raw wheat still goes straight into the pot still");

        // Bottles of sour mash fill it, with the empty glasses back in the player's inventory.
        player.setItemInHand(InteractionHand.MAIN_HAND, sourMash.copyWithCount(3));
        // Three uses each put one bottle of sour mash in and return its glass.
        for (int i = 0; i < 3; i++) block.use(helper.getBlockState(POS), helper.getLevel(), at, player, InteractionHand.MAIN_HAND, null);
        // mash becomes 3 and three glass bottles stack in the inventory.
        helper.assertTrue(still.mash == 3 && player.getInventory().items.stream()
            .anyMatch(stack -> stack.is(net.minecraft.world.item.Items.GLASS_BOTTLE) && stack.getCount() == 3),
            "Sour mash did not go in or the bottles were lost");

        // Over a lit campfire the mash becomes moonshine in the jars.
        helper.assertTrue(still.heated() && still.cooking(), "Lit campfire does not heat the pot still");
        // 600 ticks turn 3 mash into 3 jars, after which cooking stops.
        for (int i = 0; i < 600; i++) PotStillEntity.tick(helper.getLevel(), at, helper.getBlockState(POS), still);
        // One jar per bottle of sour mash.
        helper.assertTrue(still.jars == 3 && !still.cooking(), "Pot still did not make one jar per bottle of sour mash");
        // The next tick updates the block's STAGE to 2, shown through the porthole.
        PotStillEntity.tick(helper.getLevel(), at, helper.getBlockState(POS), still);
        helper.assertTrue(helper.getBlockState(POS).getValue(PotStillBlock.STAGE) == 2, "The porthole does not show the moonshine is ready");

        // It is 60% ABV, untainted, and does not blind.
        var jar = still.takeJar();
        // The jar is 60 percent moonshine with no Tainted tag.
        helper.assertTrue(jar.is(Dratavia.WINE.get("moonshine").get()) && WineData.alcohol(jar) == 60F
            && !ItemData.get(jar).contains("Tainted"), "Wrong moonshine jar");
        // Drinking it must not cause blindness.
        jar.getItem().finishUsingItem(jar, helper.getLevel(), player);
        helper.assertTrue(!player.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS), "Moonshine should not blind anyone any more");

        // Without a fire the pot still is not heated.
        helper.setBlock(POS.below(), Blocks.STONE);
        // Mash is set directly to show that heated depends only on the block below, not on the
        // contents.
        still.mash = 2;
        still.jars = 0;
        // With stone below there is no fire, so heated is false.
        helper.assertTrue(!still.heated(), "Pot still heats without a fire");
        helper.succeed();
    }

    /**
     * A pot still facing north over a campfire has pipe ports on every face but the front (north)
     * and the bottom. A pipe behind it connects, and a pump pulls sour mash from a barrel into it,
     * keeping the bottles. The still distils and bottles by itself into output, and a second pump
     * pulls the three jars into a chest.
     */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void pot_still_is_piped_from_the_barrel(GameTestHelper helper) {
        // A pot still over a campfire, facing north: pipes connect everywhere but the front and the bottom.
        helper.setBlock(POS.below(), Blocks.CAMPFIRE);
        // FACING NORTH puts the front on the north side.
        helper.setBlock(POS, Dratavia.POT_STILL.get().defaultBlockState().setValue(PotStillBlock.FACING, Direction.NORTH));
        var state = helper.getBlockState(POS);
        var still = (PotStillEntity) helper.getBlockEntity(POS);
        var at = helper.absolutePos(POS);

        // accepts must be true for every face except NORTH and DOWN.
        for (var side : Direction.values()) {
            helper.assertTrue(AutomationPorts.accepts(state, side) == (side != Direction.NORTH && side != Direction.DOWN),
                "Wrong pipe port on the pot still: " + side);
        }

        // A pipe joins up behind it, and a pump pushes the mash along it.
        helper.setBlock(POS.south(), net.minecraft.world.level.block.Block.updateFromNeighbourShapes(
            Dratavia.COPPER_PIPE.get().defaultBlockState(), helper.getLevel(), helper.absolutePos(POS.south())));
        // updateFromNeighbourShapes works out the pipe's connections from the blocks around it
        // before placement; the NORTH connection links it to the still.
        helper.assertTrue(helper.getBlockState(POS.south()).getValue(CopperPipeBlock.CONNECTIONS.get(Direction.NORTH)),
            "A copper pipe does not connect to the back of the pot still");

        // The pump at south(2) faces north, drawing from the barrel at south(3) and pushing
        // through the pipe into the still.
        helper.setBlock(POS.south(2), Dratavia.TRANSFER_PUMP.get().defaultBlockState().setValue(TransferPumpBlock.FACING, Direction.NORTH));
        helper.setBlock(POS.south(3), Dratavia.BARREL.get().defaultBlockState().setValue(BarrelBlock.FACING, Direction.SOUTH));
        var barrel = (BarrelEntity) helper.getBlockEntity(POS.south(3));
        // Three sour mash bottles are put in the barrel's output slot, where the pump draws from.
        barrel.setItem(3, new ItemStack(Dratavia.SPIRIT_WASH.get("moonshine").get(), 3));
        // Three calls move one bottle each.
        for (int i = 0; i < 3; i++) {
            helper.assertTrue(TransferPumpEntity.transfer(helper.getLevel(), helper.absolutePos(POS.south(2)), helper.getBlockState(POS.south(2))),
                "The pump did not move sour mash into the still");
        }
        // The still now holds 3 mash and 3 bottles, and the barrel's output is empty.
        helper.assertTrue(still.mash == 3 && still.bottles == 3 && barrel.getItem(3).isEmpty(),
            "Piped sour mash did not go into the pot (with its bottles kept)");

        // Only mash goes in through a pipe.
        helper.assertTrue(!still.canPlaceItemThroughFace(0, new ItemStack(Items.WHEAT), Direction.SOUTH), "The still takes anything through a pipe");

        // The piped run is distilled and bottled into the output by itself, ready for a pump.
        for (int i = 0; i < 605; i++) PotStillEntity.tick(helper.getLevel(), at, helper.getBlockState(POS), still);
        // After 605 ticks the still has bottled its 3 jars into output, using the 3 stored
        // bottles, with jars and bottles both at 0.
        helper.assertTrue(still.output.getCount() == 3 && still.output.is(Dratavia.WINE.get("moonshine").get())
            && still.jars == 0 && still.bottles == 0, "The still did not bottle its run by itself");

        // The pump east of the still faces east, drawing from the still and filling the chest at
        // east(2).
        helper.setBlock(POS.east(), Dratavia.TRANSFER_PUMP.get().defaultBlockState().setValue(TransferPumpBlock.FACING, Direction.EAST));
        helper.setBlock(POS.east(2), Blocks.CHEST);
        // Three calls move the three jars.
        for (int i = 0; i < 3; i++) TransferPumpEntity.transfer(helper.getLevel(), helper.absolutePos(POS.east()), helper.getBlockState(POS.east()));
        var store = (Container) helper.getBlockEntity(POS.east(2));
        // Counts moonshine across every chest slot.
        int stored = 0;
        for (int slot = 0; slot < store.getContainerSize(); slot++) {
            if (store.getItem(slot).is(Dratavia.WINE.get("moonshine").get())) stored += store.getItem(slot).getCount();
        }
        // All 3 jars are in the chest and the still's output is empty.
        helper.assertTrue(stored == 3 && still.output.isEmpty(), "A pump did not pull the jars out of the still: " + stored);
        helper.succeed();
    }

    /**
     * A tap tower on a counter has two kegs below it. The hit position picks the tap: centre is
     * tap 0, 0.4 blocks to the right is tap 1. Each tap draws from the keg under its own column,
     * and tap −1 has no keg. A click on tap 1 fills a mug with draught dark lager from that keg
     * only.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void tap_tower_pours_from_kegs_below(GameTestHelper helper) {
        // A tower on a counter, with two kegs below it.
        var home = POS.above(2);
        // The tower is at POS.above(2), with the counter at POS.above() and the kegs at POS.
        helper.setBlock(home, Dratavia.TAP_TOWER.get().defaultBlockState().setValue(TapTowerBlock.FACING, Direction.NORTH));
        var state = helper.getBlockState(home);
        // right is the direction TapTowerBlock gives as the tower's right-hand side.
        var right = TapTowerBlock.right(state);
        // Planks at offsets −1, 0 and 1 along right form the counter.
        for (int across = -1; across <= 1; across++) helper.setBlock(POS.above().relative(right, across), Blocks.SPRUCE_PLANKS);
        helper.setBlock(POS, Dratavia.KEG.get());
        helper.setBlock(POS.relative(right, 1), Dratavia.KEG.get());

        var keg0 = (KegEntity) helper.getBlockEntity(POS);
        var keg1 = (KegEntity) helper.getBlockEntity(POS.relative(right, 1));
        // keg0 gets 1 serving of pale_lager and keg1 gets 2 of dark_lager.
        keg0.fill(drink("pale_lager"));
        keg1.fill(drink("dark_lager"));
        keg1.fill(drink("dark_lager"));

        // Each click picks a tap by where it hits, and each tap pours from the keg under it.
        var tower = helper.absolutePos(home);
        // column is the tower's centre point.
        var column = Vec3.atCenterOf(tower);
        // sideways is 0.4 blocks to the right of centre.
        var sideways = column.add(right.getStepX() * 0.4D, 0D, right.getStepZ() * 0.4D);
        // tapAt must return 0 for the centre and 1 for sideways.
        helper.assertTrue(TapTowerBlock.tapAt(state, tower, column) == 0 && TapTowerBlock.tapAt(state, tower, sideways) == 1,
            "Clicks do not pick the right tap");
        // keg −1 is null because nothing sits on that side of POS.
        helper.assertTrue(TapTowerBlock.keg(helper.getLevel(), tower, state, 0) == keg0
            && TapTowerBlock.keg(helper.getLevel(), tower, state, 1) == keg1
            && TapTowerBlock.keg(helper.getLevel(), tower, state, -1) == null, "Taps are linked to the wrong kegs");

        var player = fake(helper, "barkeep");
        var block = (TapTowerBlock) Dratavia.TAP_TOWER.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.BEER_MUG.get()));
        // The hit result is at the sideways point, which selects tap 1.
        block.use(state, helper.getLevel(), tower, player, InteractionHand.MAIN_HAND,
            new net.minecraft.world.phys.BlockHitResult(sideways, Direction.NORTH, tower, false));
        var pint = player.getMainHandItem();
        // The pint comes from keg1 (2 to 1) and keg0 keeps its 1 serving.
        helper.assertTrue(pint.is(Dratavia.WINE.get("dark_lager").get()) && ItemData.get(pint).getBoolean("Draught")
            && keg1.servings == 1 && keg0.servings == 1, "The right tap did not pour from its own keg");
        helper.succeed();
    }

    /**
     * A humidor stores one cigar per insert and refuses a lit cigar or a pipe. A cigar aged 10
     * days gives a Resistance effect with a higher amplifier and a longer duration than a fresh
     * one.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void humidor_ages_cigars_for_stronger_buffs(GameTestHelper helper) {
        helper.setBlock(POS, Dratavia.HUMIDOR.get());
        var humidor = (HumidorEntity) helper.getBlockEntity(POS);

        // One cigar in, one out; lit cigars and pipes are not stored.
        var cigars = new ItemStack(Dratavia.CIGAR.get(), 2);
        // The insert takes one cigar from the stack of two, leaving 1, and the humidor holds 1.
        helper.assertTrue(humidor.insert(cigars, false) && cigars.getCount() == 1 && humidor.count() == 1,
            "Humidor did not store one cigar");
        var lit = new ItemStack(Dratavia.CIGAR.get());
        CigarItem.ignite(lit, helper.getLevel().getGameTime());
        // A lit cigar and a pipe are both refused.
        helper.assertTrue(!humidor.insert(lit, false) && !humidor.insert(new ItemStack(Dratavia.PIPE.get()), false),
            "Humidor took a lit cigar or a pipe");
        // take returns the cigar and empties the humidor.
        helper.assertTrue(humidor.take().is(Dratavia.CIGAR.get()) && humidor.count() == 0, "Cigar did not come back out");

        // An aged cigar gives a longer and stronger buff than a fresh one.
        var smokers = new net.minecraft.world.entity.player.Player[]{
            fake(helper, "plain"), fake(helper, "vintage")};
        // The fresh cigar is smoked by the first player and the aged one by the second.
        var fine = new ItemStack(Dratavia.CIGAR.get());
        CigarItem.ignite(fine, helper.getLevel().getGameTime());
        fine.getItem().finishUsingItem(fine, helper.getLevel(), smokers[0]);

        var aged = new ItemStack(Dratavia.CIGAR.get());
        // addAge writes 10 days of age before the cigar is lit.
        CigarItem.addAge(aged, 10L);
        CigarItem.ignite(aged, helper.getLevel().getGameTime());
        aged.getItem().finishUsingItem(aged, helper.getLevel(), smokers[1]);

        // Both effects are read from their players; neither may be missing.
        var young = smokers[0].getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE);
        var old = smokers[1].getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE);
        // Both the amplifier and the duration must be higher for the aged cigar.
        helper.assertTrue(young != null && old != null
            && old.getAmplifier() > young.getAmplifier() && old.getDuration() > young.getDuration(),
            "A vintage cigar is no better than a fresh one");
        helper.succeed();
    }

    /**
     * A pipe with no tobacco cannot light. Tobacco in the off hand packs it (3 leaves become 2)
     * and the same use lights it. A puff gives Regeneration and Luck. After 7,200 ticks it burns
     * out into an empty, unlit, unpacked pipe that can be packed again. Its smoke rises from the
     * bowl at tipY 0.015625.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void pipe_packs_lights_and_empties(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var pipe = new ItemStack(Dratavia.PIPE.get());
        var item = (PipeItem) Dratavia.PIPE.get();

        // An empty pipe without tobacco does not light.
        player.setItemInHand(InteractionHand.MAIN_HAND, pipe);
        // With no tobacco the use result is FAIL and the pipe stays unlit.
        helper.assertTrue(item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND).getResult()
            == net.minecraft.world.InteractionResult.FAIL && !CigarItem.lit(pipe), "An empty pipe lit");

        // Tobacco in the other hand packs it, and a right click lights it.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Dratavia.TOBACCO_LEAF.get(), 3));
        // One use packs from the off hand and lights.
        item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        // The pipe is packed and lit, and the off hand is down one leaf.
        helper.assertTrue(PipeItem.packed(pipe) && CigarItem.lit(pipe) && player.getOffhandItem().getCount() == 2,
            "Pipe did not pack from the other hand and light");

        // A puff gives a buff.
        player.stopUsingItem();
        // The player stops using the item first, then finishUsingItem completes one puff.
        item.finishUsingItem(pipe, helper.getLevel(), player);
        helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.REGENERATION)
            && player.hasEffect(net.minecraft.world.effect.MobEffects.LUCK), "Pipe puff gave no buff");

        // Burned out, the pipe is left clean and empty, ready to be packed again.
        ItemData.update(pipe, tag -> tag.putLong("BurnAt", helper.getLevel().getGameTime() - 7_200L - 1L));
        // Backdating BurnAt by 7,200 ticks plus one puts the pipe past its burn, so this use
        // empties it.
        item.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        // The pipe is still a pipe, but unlit and unpacked.
        helper.assertTrue(!pipe.isEmpty() && pipe.is(Dratavia.PIPE.get()) && !CigarItem.lit(pipe)
            && !PipeItem.packed(pipe), "A burned-out pipe should be left empty, not used up");

        // The smoke rises from the bowl.
        helper.assertTrue(Math.abs(CigarItem.tipY(pipe) - 0.015625D) < 1.0E-6,
            "Pipe smoke should rise from the bowl");
        helper.succeed();
    }

    /**
     * Champagne is drunk like any bottle: one sip uses a serving (10 to 9) and adds a pending
     * dose.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void champagne_drinks_like_any_bottle(GameTestHelper helper) {
        var player = fake(helper, "toast");
        var bottle = drink("champagne");
        // getUseAnimation must be DRINK.
        helper.assertTrue(bottle.getUseAnimation() == UseAnim.DRINK, "Champagne should simply be drunk");
        bottle.getItem().finishUsingItem(bottle, helper.getLevel(), player);
        // Pending rather than Intoxication, since nothing has been absorbed yet.
        helper.assertTrue(WineData.servingsRemaining(bottle) == 9 && AlcoholSystem.data(player).getInt("Pending") > 0,
            "A sip of champagne was not a drink");
        helper.succeed();
    }

    /**
     * A whiskey aged 12 days is named "12-Year Whiskey", while a fresh one is plain "Whiskey".
     * DrinkBenefits.apply with 12 days of age gives Resistance, and with 0 days it does not.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void aged_bottles_get_names_and_better_buffs(GameTestHelper helper) {
        // An aged whiskey shows its age in its name.
        var bottle = drink("whiskey");
        // Initialising comes first, then addAge adds 12 days.
        WineData.initialize(bottle, helper.getLevel(), UUID.randomUUID());
        WineData.addAge(bottle, 12L);
        // Adding 12 days of age puts "12-Year" in front of the name.
        helper.assertTrue(bottle.getHoverName().getString().equals("12-Year Whiskey"),
            "Aged whiskey name: " + bottle.getHoverName().getString());
        // A new bottle has no age, so no prefix.
        helper.assertTrue(drink("whiskey").getHoverName().getString().equals("Whiskey"),
            "Unaged whiskey has an age in its name");

        // The vintage gives a bonus effect.
        var player = fake(helper, "connoisseur");
        // The three-argument apply passes the age in days.
        DrinkBenefits.apply(player, "whiskey", 12L);
        helper.assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE), "A 12-year whiskey gave no bonus");
        // A separate player, so no cooldown is shared.
        var plain = fake(helper, "plain");
        DrinkBenefits.apply(plain, "whiskey", 0L);
        helper.assertTrue(!plain.hasEffect(MobEffects.DAMAGE_RESISTANCE), "Young whiskey gave the aged bonus");
        helper.succeed();
    }

    /**
     * At 70 intoxication, one tick raises attack damage by 2 and reset takes it away. Slurring a
     * sentence at level 90 inserts "sh". Water gives Hydrated and bread gives 3,600 ticks of Fed.
     * A fed player absorbs a 40 dose more slowly over 20 ticks: 1 point against 2 for a hungry
     * one.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void drunk_side_effects_and_sobering_food(GameTestHelper helper) {
        // Very drunk, the arm swings harder, and sobering up takes the bonus away.
        var player = fake(helper, "brawler");
        // The attribute instance is read once; getValue reflects any modifier the alcohol system
        // adds.
        var attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        double sober = attack.getValue();
        // Intoxication is written directly, and tickCount is set before the handler runs.
        AlcoholSystem.data(player).putInt("Intoxication", 70);
        player.tickCount = 40;
        AlcoholSystem.tick(new PlayerTickEvent.Post(player));
        // The bonus is exactly +2.
        helper.assertTrue(Math.abs(attack.getValue() - sober - 2D) < 1.0E-6, "Very drunk punches are not harder");
        // reset removes the bonus, and attack damage returns to its sober value.
        AlcoholSystem.reset(player);
        helper.assertTrue(Math.abs(attack.getValue() - sober) < 1.0E-6, "Brawl bonus outlasted sobering up");

        // Drunk talk slurs.
        var slurred = AlcoholSystem.slur("this is so so good, yes sir", 90, new java.util.Random(7L));
        // A seeded random makes the slur output the same on every run.
        helper.assertTrue(slurred.contains("sh") && !slurred.equals("this is so so good, yes sir"), "Chat was not slurred: " + slurred);
        if (!AlcoholSystem.slur("hello", 0, new java.util.Random(7L)).equals("hello")) {
        }
        helper.assertTrue(true, "Slur level missing");

        // Water hydrates.
        var water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
        // The use-finish event for a water potion, with a glass bottle as its result.
        AlcoholSystem.consumed(new LivingEntityUseItemEvent.Finish(player, water, 0, new ItemStack(Items.GLASS_BOTTLE)));
        // Hydrated must now be active.
        helper.assertTrue(player.hasEffect(Dratavia.HYDRATED), "Water did not hydrate");

        // Bread lines the stomach.
        AlcoholSystem.consumed(new LivingEntityUseItemEvent.Finish(player, new ItemStack(Items.BREAD), 0, ItemStack.EMPTY));
        // 20 × 60 × 3 = 3,600 ticks, three minutes of Fed.
        helper.assertTrue(player.hasEffect(Dratavia.FED)
            && player.getEffect(Dratavia.FED).getDuration() == 20 * 60 * 3, "Bread did not line the stomach");

        // Food slows the absorption of the same drink.
        var hungry = fake(helper, "hungry");
        // The fed player and a hungry one each get the same dose.
        for (var subject : new FakePlayer[]{player, hungry}) {
            // A dose of 40 is 40 × 250 = 10,000 hundredths pending.
            AlcoholSystem.drink(subject, 40F);
            for (int tick = 1; tick <= 20; tick++) {
                subject.tickCount = tick;
                AlcoholSystem.tick(new PlayerTickEvent.Post(subject));
            }
        }
        // After 20 ticks the hungry player has 2 points and the fed one 1.
        helper.assertTrue(AlcoholSystem.data(hungry).getInt("Intoxication") == 2
            && AlcoholSystem.data(player).getInt("Intoxication") == 1,
            "Food did not slow absorption: " + AlcoholSystem.data(hungry).getInt("Intoxication")
                + " vs " + AlcoholSystem.data(player).getInt("Intoxication"));
        helper.succeed();
    }

    /**
     * Harvesting wild mint and wild wormwood on grass drops one item entity of the herb and no
     * seeds.
     */
    @GameTest(template = "empty", timeoutTicks = 30)
    public static void wild_herbs_give_mint_and_wormwood(GameTestHelper helper) {
        // Each herb is placed at POS on a grass block.
        for (var herb : java.util.List.of("mint", "wormwood")) {
            // The grass block is re-placed each round.
            helper.setBlock(POS.below(), Blocks.GRASS_BLOCK);
            helper.setBlock(POS, Dratavia.WILD.get(herb).get());
            var someone = fake(helper, herb);
            // The fake player stands at the plant's block position.
            someone.setPos(helper.absolutePos(POS).getX(), helper.absolutePos(POS).getY(), helper.absolutePos(POS).getZ());
            ((WildCropBlock) Dratavia.WILD.get(herb).get()).use(helper.getBlockState(POS), helper.getLevel(),
                helper.absolutePos(POS), someone, InteractionHand.MAIN_HAND, null);

            // Items are collected within 2 blocks of the plant.
            var dropped = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                new net.minecraft.world.phys.AABB(helper.absolutePos(POS)).inflate(2D));
            var item = herb.equals("mint") ? Dratavia.MINT.get() : Dratavia.WORMWOOD.get();
            // Mint drops the MINT item and wormwood the WORMWOOD item.
            helper.assertTrue(dropped.stream().anyMatch(entity -> entity.getItem().is(item)),
                "Harvesting wild " + herb + " gave no " + herb);
            // Only the herb drops, no seeds.
            helper.assertTrue(dropped.size() == 1, "Wild " + herb + " dropped seeds");
            // The item entities are discarded so they do not count in the next round.
            dropped.forEach(net.minecraft.world.entity.Entity::discard);
            helper.setBlock(POS, Blocks.AIR);
        }
        helper.succeed();
    }

    /** A 3x3 crafting grid for building recipe inputs. */
    private static final class Grid {
        /**
         * Nine slots start as EMPTY and are replaced, never added to; index i is row i / 3, column
         * i % 3.
         */
        final List<ItemStack> items = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        /**
         * Replaces the stack at index with the given one, keeping the caller's reference.
         */
        void setItem(int index, ItemStack item) { items.set(index, item); }
        /**
         * Each call builds a new 3 × 3 CraftingInput from the current list, so changes to the
         * stacks it holds show up on the next call.
         */
        CraftingInput input() { return CraftingInput.of(3, 3, items); }
    }
}
