/*
 * Declares the mod entry class and registers all of its content. The static initializer fills
 * deferred registers with blocks, items, block entity types, entity types, menus, effects,
 * particles, recipe serializers and one creative tab. It also fills name-keyed maps of suppliers,
 * so the same content can be looked up by variant name. Entries are built only when the registries
 * fire, so a supplier's get() works only after that. The constructor attaches every register to
 * the mod bus and adds game-bus listeners for trampling, sneak right-clicks and foraging drops.
 * The fruitType and mustType methods map a stack back to its variant key.
 */
package com.dratavia;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("dratavia")
public class Dratavia {
    /**
     * Namespace for every register created here, so each registered name becomes
     * "dratavia:<name>".
     */
    public static final String ID = "dratavia";
    /**
     * The loop in the static block turns each wood into a rack, a trellis and a crushing tub.
     * These 11 names therefore produce 33 blocks, plus a same-named block item for each.
     */
    public static final String[] WOODS = {"oak","spruce","birch","jungle","acacia","dark_oak","mangrove","cherry","bamboo","crimson","warped"};
    /**
     * Each grape gets a wild bush, fruit, seeds, must and wine. All of them are stored under the
     * grape name in WILD, FRUIT, SEEDS, MUST and WINE.
     */
    public static final String[] GRAPES = {"grenache","merlot","chardonnay","pinot_noir"};
    /**
     * Each beer gets a raw wort, a wort stored in MUST and a finished drink stored in WINE.
     */
    public static final String[] BEERS = {"pale_lager","pale_ale","dark_lager","wheat_beer"};
    /**
     * All 17 names are keys that the static block puts into WINE, so WINE.get(name) resolves for
     * each one. The order here is not WINE's insertion order, and "vermouth" is the key for the
     * item registered as "dry_vermouth".
     */
    public static final String[] DRINKS = {"grenache","merlot","chardonnay","mead",
            "pale_lager","pale_ale","dark_lager","wheat_beer","tequila","whiskey","pinot_noir","champagne",
            "brandy","vodka","vermouth","rum","moonshine"};

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE, ID);

    public static final DeferredRegister<net.minecraft.world.item.crafting.RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER, ID);
    public static final Supplier<net.minecraft.world.item.crafting.RecipeSerializer<PourRecipe>> POUR_SHAPELESS =
            SERIALIZERS.register("pour_shapeless", PourRecipe.Serializer::new);
    /**
     * SimpleCraftingRecipeSerializer builds the recipe from its crafting category alone, so this
     * recipe's JSON carries no ingredient list.
     */
    public static final Supplier<net.minecraft.world.item.crafting.RecipeSerializer<OnTheRocksRecipe>> ON_THE_ROCKS_RECIPE =
            SERIALIZERS.register("on_the_rocks", () -> new net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer<>(OnTheRocksRecipe::new));
    public static final Supplier<net.minecraft.world.item.crafting.RecipeSerializer<FullBottleRecipe>> FULL_BOTTLE_SHAPELESS =
            SERIALIZERS.register("full_bottle_shapeless", FullBottleRecipe.Serializer::new);

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.BLOCK, ID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.ITEM, ID);

    /**
     * Despite its name, this register holds block entity types; living and thrown entities go into
     * ENTITY_TYPES.
     */
    public static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE, ID);

    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.MENU, ID);

    public static final DeferredRegister<net.minecraft.world.effect.MobEffect> EFFECTS =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT, ID);

    public static final DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLES =
            DeferredRegister.create(net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE, ID);
    /**
     * The false argument means the particle does not override the client's particle limit setting.
     */
    public static final Supplier<net.minecraft.core.particles.SimpleParticleType> BUBBLE =
            PARTICLES.register("fermentation_bubble", () -> new net.minecraft.core.particles.SimpleParticleType(false));
    public static final Supplier<net.minecraft.core.particles.SimpleParticleType> CIGAR_SMOKE =
            PARTICLES.register("cigar_smoke", () -> new net.minecraft.core.particles.SimpleParticleType(false));

    public static final DeferredRegister<net.minecraft.world.item.CreativeModeTab> TABS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, ID);

    /**
     * The maps and registers are declared above the static block, so they already exist when its
     * loops run. LinkedHashMap keeps insertion order, which sets both the creative tab order and
     * the order of blocks handed to the rack and tub block entity builders.
     */
    public static final Map<String, Supplier<Block>> RACKS = new LinkedHashMap<>();
    public static final Map<String, Supplier<Block>> TRELLISES = new LinkedHashMap<>();
    public static final Map<String, Supplier<Block>> TUBS = new LinkedHashMap<>();
    /**
     * Keys are the four grapes plus tobacco, barley, hops, mint and wormwood; each value is a
     * block made by block(), so it also has an item.
     */
    public static final Map<String, Supplier<Block>> WILD = new LinkedHashMap<>();
    public static final Map<String, Supplier<Item>> FRUIT = new LinkedHashMap<>();
    public static final Map<String, Supplier<Item>> SEEDS = new LinkedHashMap<>();
    /**
     * Keys are drink names, not registry names: "mead" maps to honey_must and "moonshine" to
     * sweet_mash. Grapes, mead, champagne, the four beers, tequila, whiskey and moonshine have
     * entries; brandy, vodka, vermouth and rum do not.
     */
    public static final Map<String, Supplier<Item>> MUST = new LinkedHashMap<>();
    public static final Map<String, Supplier<Item>> WINE = new LinkedHashMap<>();
    /**
     * Holds tequila, whiskey and moonshine. The creative tab uses these keys to leave their mashes
     * out of its general MUST loop.
     */
    public static final Map<String, Supplier<Item>> SPIRIT_WASH = new LinkedHashMap<>();

    /**
     * Each effect is an empty anonymous subclass because MobEffect's constructor is protected. The
     * int is the effect's colour as 0xRRGGBB.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> DRUNK =
            EFFECTS.register("drunk", () -> new net.minecraft.world.effect.MobEffect(net.minecraft.world.effect.MobEffectCategory.HARMFUL, 0x8C3260) {});
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> HYDRATED =
            EFFECTS.register("hydrated", () -> new net.minecraft.world.effect.MobEffect(net.minecraft.world.effect.MobEffectCategory.BENEFICIAL, 0x4F9FE0) {});
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> FED =
            EFFECTS.register("fed", () -> new net.minecraft.world.effect.MobEffect(net.minecraft.world.effect.MobEffectCategory.BENEFICIAL, 0xC89448) {});

    /**
     * The blank finals below are each assigned exactly once in the static block; Java rejects a
     * missing or repeated assignment.
     */
    public static final Supplier<Item> YEAST;

    public static final Supplier<Block> TOBACCO_CROP;
    public static final Supplier<Item> TOBACCO_SEEDS;
    public static final Supplier<Item> TOBACCO_LEAF;
    public static final Supplier<Item> DRIED_TOBACCO;
    public static final Supplier<Item> CIGAR;
    public static final Supplier<Item> CIGARETTE;
    public static final Supplier<Item> CIGARETTE_PACK;

    public static final Supplier<Block> BARLEY_CROP;
    public static final Supplier<Block> HOPS_CROP;

    public static final Supplier<Item> BARLEY_SEEDS;
    public static final Supplier<Item> HOPS_SEEDS;

    public static final Supplier<Item> BARLEY;
    public static final Supplier<Item> HOPS;
    public static final Supplier<Item> MALT;
    public static final Supplier<Item> ROASTED_MALT;

    public static final Supplier<Item> LIME;
    public static final Supplier<Item> ORANGE;
    public static final Supplier<Item> SALT;
    public static final Supplier<Item> MINT;
    public static final Supplier<Item> WORMWOOD;
    public static final Supplier<Item> MOLASSES;
    public static final Supplier<Item> BITTERS;
    public static final Supplier<Item> ICE_CUBES;

    public static final Supplier<Item> ROCKS_GLASS;
    public static final Supplier<Item> HIGHBALL_GLASS;
    public static final Supplier<Item> MARGARITA_GLASS;
    public static final Supplier<Item> BEER_MUG;
    public static final Supplier<Item> PIPE;
    public static final Supplier<Item> OLIVES;
    public static final Supplier<Item> MARTINI_GLASS;
    public static final Supplier<Item> COCKTAIL_SHAKER;

    public static final Supplier<Item> MARTINI;
    public static final Supplier<Item> MARGARITA;
    public static final Supplier<Item> OLD_FASHIONED;
    public static final Supplier<Item> SCREWDRIVER;
    public static final Supplier<Item> MOJITO;
    public static final Supplier<Item> SANGRIA;

    public static final Supplier<Item> ON_THE_ROCKS;

    public static final Supplier<Block> KEG;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<KegEntity>> KEG_ENTITY;
    public static final Supplier<Block> TAP_TOWER;

    public static final Supplier<Block> HUMIDOR;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<HumidorEntity>> HUMIDOR_ENTITY;

    public static final Supplier<Block> POT_STILL;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<PotStillEntity>> POT_STILL_ENTITY;

    public static final Supplier<Item> MOLOTOV;
    public static final Supplier<net.minecraft.world.entity.EntityType<ThrownMolotov>> MOLOTOV_ENTITY;

    public static final Supplier<Item> SHOT_GLASS;
    public static final Supplier<Block> PLACED_SHOT_GLASS;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<ShotGlassEntity>> SHOT_GLASS_ENTITY;

    public static final Supplier<Block> COOLER;
    public static final Supplier<Block> BAR_STOOL;
    public static final Supplier<Block> BEACH_CHAIR;
    public static final Supplier<Block> DART_BOARD;
    public static final Supplier<net.minecraft.world.entity.EntityType<SeatEntity>> SEAT_ENTITY;
    public static final Supplier<Item> CASH;
    public static final Supplier<Block> CASH_REGISTER;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<CashRegisterEntity>> CASH_REGISTER_ENTITY;
    public static final Supplier<net.minecraft.world.entity.EntityType<BarWorker>> BAR_WORKER;

    public static final Supplier<Block> GLASS_SHELF;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<GlassShelfEntity>> GLASS_SHELF_ENTITY;
    public static final Supplier<Block> SAFE;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<SafeEntity>> SAFE_ENTITY;
    public static final Supplier<net.minecraft.world.entity.EntityType<BarPatron>> BAR_PATRON;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<CoolerEntity>> COOLER_ENTITY;

    public static final Supplier<Block> PLACED_BOTTLE;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<BottleEntity>> BOTTLE_ENTITY;

    public static final Supplier<Block> BARREL;
    public static final Supplier<Block> CIGAR_HOLDER;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<CigarHolderEntity>> CIGAR_HOLDER_ENTITY;
    public static final Supplier<Block> KETTLE;
    public static final Supplier<Block> STILL;
    public static final Supplier<Block> COPPER_PIPE;
    public static final Supplier<Block> TRANSFER_PUMP;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<TransferPumpEntity>> PUMP_ENTITY;
    public static final Supplier<Block> KETTLE_TOP;
    public static final Supplier<Block> STILL_TOP;

    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<RackEntity>> RACK_ENTITY;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<TubEntity>> TUB_ENTITY;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<BarrelEntity>> BARREL_ENTITY;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<BrewKettleEntity>> KETTLE_ENTITY;
    public static final Supplier<net.minecraft.world.level.block.entity.BlockEntityType<DistillationStillEntity>> STILL_ENTITY;
    public static final Supplier<MenuType<BarrelMenu>> BARREL_MENU;
    public static final Supplier<MenuType<MachineMenu>> MACHINE_MENU;
    public static final Supplier<MenuType<CashRegisterMenu>> CASH_REGISTER_MENU;
    public static final Supplier<MenuType<PatronMenu>> PATRON_MENU;
    public static final Supplier<MenuType<GlassShelfMenu>> GLASS_SHELF_MENU;
    public static final Supplier<MenuType<SafeMenu>> SAFE_MENU;
    public static final Supplier<MenuType<DialogueMenu>> DIALOGUE_MENU;

    public static final Supplier<net.minecraft.world.item.CreativeModeTab> TAB;

    /**
     * Odds are 1 in N through nextInt(N) == 0 in forageSeeds. OLIVE_CHANCE 6 gives about 16.7% and
     * also covers limes and oranges; SALT_CHANCE 8 gives 12.5%.
     */
    public static final int OLIVE_CHANCE = 6, SALT_CHANCE = 8;

    static {
        /* Blocks and their items */
        for (String w : WOODS) {
            // For w = "oak" this registers blocks and items named oak_wine_rack, oak_trellis and
            // oak_crushing_tub.
            RACKS.put(w, block(w + "_wine_rack", RackBlock::new));
            TRELLISES.put(w, block(w + "_trellis", TrellisBlock::new));
            TUBS.put(w, block(w + "_crushing_tub", TubBlock::new));
        }
        for (String g : GRAPES) {
            // The enhanced-for variable is a fresh effectively-final binding each pass, so each
            // lambda builds the block for its own grape.
            WILD.put(g, block("wild_" + g + "_bush", () -> new WildCropBlock(g)));
            FRUIT.put(g, ITEMS.register(g + "_grapes", () -> new Item(new Item.Properties()
                    .food(new net.minecraft.world.food.FoodProperties.Builder().nutrition(2).saturationModifier(0.2f).build()))));
            SEEDS.put(g, ITEMS.register(g + "_seeds", () -> new GrapeSeedItem(g)));
            // craftRemainder leaves a glass bottle in the grid when the must is used as a crafting
            // ingredient. The same properties are repeated for every must, wort and mash below,
            // but not for the fermented washes.
            MUST.put(g, ITEMS.register(g + "_grape_must", () -> new Item(
                    new Item.Properties().stacksTo(64).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE))));
            WINE.put(g, ITEMS.register(g + "_wine", () -> new WineItem()));
        }

        YEAST = ITEMS.register("yeast", () -> new Item(new Item.Properties()));

        /* tobacco, cigars and cigarettes */
        for (String wild : java.util.List.of("tobacco", "barley", "hops", "mint", "wormwood"))
            WILD.put(wild, block("wild_" + wild, () -> new WildCropBlock(wild)));
        // This crop is registered straight into BLOCKS, so it gets no block item; TOBACCO_SEEDS is
        // the item that places it.
        TOBACCO_CROP = BLOCKS.register("tobacco_crop", TobaccoCropBlock::new);
        // TOBACCO_CROP.get() runs inside the supplier, only when items are registered, which is
        // after the crop is bound. ItemNameBlockItem keeps the item's own name instead of the
        // block's.
        TOBACCO_SEEDS = ITEMS.register("tobacco_seeds", () -> new net.minecraft.world.item.ItemNameBlockItem(TOBACCO_CROP.get(), new Item.Properties()));
        TOBACCO_LEAF = ITEMS.register("tobacco_leaf", () -> new Item(new Item.Properties()));
        DRIED_TOBACCO = ITEMS.register("dried_tobacco", () -> new Item(new Item.Properties()));
        CIGAR = ITEMS.register("cigar", () -> new CigarItem());
        CIGARETTE = ITEMS.register("cigarette", CigaretteItem::new);
        CIGARETTE_PACK = ITEMS.register("cigarette_pack", CigarettePackItem::new);

        /* grains, beer, spirits */
        BARLEY_CROP = BLOCKS.register("barley_crop", () -> new BrewingCropBlock("barley"));
        // Barley and hops follow the tobacco pattern: a crop with no item of its own, placed by a
        // seeds item.
        HOPS_CROP = BLOCKS.register("hops_crop", () -> new BrewingCropBlock("hops"));
        BARLEY_SEEDS = ITEMS.register("barley_seeds", () -> new net.minecraft.world.item.ItemNameBlockItem(BARLEY_CROP.get(), new Item.Properties()));
        HOPS_SEEDS = ITEMS.register("hops_seeds", () -> new net.minecraft.world.item.ItemNameBlockItem(HOPS_CROP.get(), new Item.Properties()));
        BARLEY = ITEMS.register("barley", () -> new Item(new Item.Properties()));
        HOPS = ITEMS.register("hops", () -> new Item(new Item.Properties()));
        MALT = ITEMS.register("malt", () -> new Item(new Item.Properties()));
        ROASTED_MALT = ITEMS.register("roasted_malt", () -> new Item(new Item.Properties()));

        /* mead, champagne, brandy + beer worts */
        MUST.put("mead", ITEMS.register("honey_must", () -> new Item(
                new Item.Properties().stacksTo(64).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE))));
        // Both the must and the drink are filed under "mead", even though the must is registered
        // as honey_must.
        WINE.put("mead", ITEMS.register("mead", WineItem::new));
        MUST.put("champagne", ITEMS.register("champagne_must", () -> new Item(
                new Item.Properties().stacksTo(64).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE))));
        WINE.put("champagne", ITEMS.register("champagne", WineItem::new));
        // Brandy goes into WINE only, with no MUST or SPIRIT_WASH entry.
        WINE.put("brandy", ITEMS.register("brandy", WineItem::new));
        // The raw wort is kept in no map, so the tab lambda below does not list it.
        for (String b : BEERS) {
            ITEMS.register("raw_" + b + "_wort", () -> new Item(
                    new Item.Properties().stacksTo(64).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE)));
            MUST.put(b, ITEMS.register(b + "_wort", () -> new Item(
                    new Item.Properties().stacksTo(64).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE))));
            WINE.put(b, ITEMS.register(b, WineItem::new));
        }

        // Tequila and whiskey each get a mash in MUST, a fermented wash in SPIRIT_WASH and the
        // spirit in WINE. The wash stacks to 64 with no craft remainder.
        for (String s : java.util.List.of("tequila", "whiskey")) {
            MUST.put(s, ITEMS.register(s + "_mash", () -> new Item(
                    new Item.Properties().stacksTo(64).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE))));
            SPIRIT_WASH.put(s, ITEMS.register("fermented_" + s + "_wash", () -> new Item(new Item.Properties().stacksTo(64))));
            WINE.put(s, ITEMS.register(s, WineItem::new));
        }
        // Vodka, vermouth and rum exist only as WINE entries; vermouth's key differs from its
        // registry name dry_vermouth.
        WINE.put("vodka", ITEMS.register("vodka", WineItem::new));
        WINE.put("vermouth", ITEMS.register("dry_vermouth", WineItem::new));
        WINE.put("rum", ITEMS.register("rum", WineItem::new));

        // Moonshine uses the same three-stage layout as tequila and whiskey, with the registry
        // names sweet_mash and sour_mash.
        MUST.put("moonshine", ITEMS.register("sweet_mash", () -> new Item(
                new Item.Properties().stacksTo(64).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE))));
        SPIRIT_WASH.put("moonshine", ITEMS.register("sour_mash", () -> new Item(new Item.Properties().stacksTo(64))));
        WINE.put("moonshine", ITEMS.register("moonshine", WineItem::new));

        /* mixers and garnishes */
        LIME = ITEMS.register("lime", () -> new Item(new Item.Properties()
                .food(new net.minecraft.world.food.FoodProperties.Builder().nutrition(1).saturationModifier(0.2f).fast().build())));
        // The lime above and the olives below are built with fast(), which shortens eating time;
        // the orange is not.
        ORANGE = ITEMS.register("orange", () -> new Item(new Item.Properties()
                .food(new net.minecraft.world.food.FoodProperties.Builder().nutrition(3).saturationModifier(0.4f).build())));
        SALT = ITEMS.register("salt", () -> new Item(new Item.Properties()));
        MINT = ITEMS.register("mint", () -> new Item(new Item.Properties()));
        WORMWOOD = ITEMS.register("wormwood", () -> new Item(new Item.Properties()));
        MOLASSES = ITEMS.register("molasses", () -> new Item(new Item.Properties()));
        // Bitters stack to 16, as do the glasses below.
        BITTERS = ITEMS.register("aromatic_bitters", () -> new Item(new Item.Properties().stacksTo(16)));
        ICE_CUBES = ITEMS.register("ice_cubes", () -> new Item(new Item.Properties()));

        /* barware and cocktails */
        ROCKS_GLASS = ITEMS.register("rocks_glass", () -> new BarwareItem(new Item.Properties().stacksTo(16)));
        HIGHBALL_GLASS = ITEMS.register("highball_glass", () -> new BarwareItem(new Item.Properties().stacksTo(16)));
        MARGARITA_GLASS = ITEMS.register("margarita_glass", () -> new BarwareItem(new Item.Properties().stacksTo(16)));
        BEER_MUG = ITEMS.register("beer_mug", () -> new BarwareItem(new Item.Properties().stacksTo(16)));
        PIPE = ITEMS.register("pipe", PipeItem::new);
        OLIVES = ITEMS.register("olives", () -> new Item(new Item.Properties()
                .food(new net.minecraft.world.food.FoodProperties.Builder().nutrition(1).saturationModifier(0.3f).fast().build())));
        MARTINI_GLASS = ITEMS.register("martini_glass", () -> new BarwareItem(new Item.Properties().stacksTo(16)));
        COCKTAIL_SHAKER = ITEMS.register("cocktail_shaker", CocktailShakerItem::new);

        // The float differs per drink (8 for the martini and old fashioned, 4 for the
        // screwdriver); CocktailItem defines its meaning. The glass is passed as a Supplier, not
        // resolved, and the string reads as an ingredient list.
        MARTINI = ITEMS.register("martini", () -> new CocktailItem(8f, MARTINI_GLASS,
                CocktailItem.Vessel.MARTINI, "Vodka, dry vermouth, ice, olive"));
        MARGARITA = ITEMS.register("margarita", () -> new CocktailItem(6f, MARGARITA_GLASS,
                CocktailItem.Vessel.MARGARITA, "Tequila, lime, salt rim, ice"));
        OLD_FASHIONED = ITEMS.register("old_fashioned", () -> new CocktailItem(8f, ROCKS_GLASS,
                CocktailItem.Vessel.ROCKS, "Whiskey, sugar, bitters, orange peel, ice"));
        SCREWDRIVER = ITEMS.register("screwdriver", () -> new CocktailItem(4f, HIGHBALL_GLASS,
                CocktailItem.Vessel.HIGHBALL, "Vodka, orange juice, ice"));
        MOJITO = ITEMS.register("mojito", () -> new CocktailItem(5f, HIGHBALL_GLASS,
                CocktailItem.Vessel.HIGHBALL, "Rum, lime, mint, sugar, ice"));
        SANGRIA = ITEMS.register("sangria", () -> new CocktailItem(5f, HIGHBALL_GLASS,
                CocktailItem.Vessel.HIGHBALL, "Red wine, brandy, orange, apple, sugar"));

        ON_THE_ROCKS = ITEMS.register("on_the_rocks", OnTheRocksItem::new);

        KEG = block("keg", KegBlock::new);
        // The block entity type is valid only on the blocks passed to Builder.of. The null passed
        // to build is the data-fixer type, which is unused here; the same pattern repeats for
        // every block entity below.
        KEG_ENTITY = ENTITIES.register("keg", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                KegEntity::new, KEG.get()).build(null));
        // The tap tower gets no block entity type in this class.
        TAP_TOWER = block("tap_tower", TapTowerBlock::new);

        HUMIDOR = block("humidor", HumidorBlock::new);
        HUMIDOR_ENTITY = ENTITIES.register("humidor", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                HumidorEntity::new, HUMIDOR.get()).build(null));

        POT_STILL = block("pot_still", PotStillBlock::new);
        POT_STILL_ENTITY = ENTITIES.register("pot_still", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                PotStillEntity::new, POT_STILL.get()).build(null));

        MOLOTOV = ITEMS.register("molotov_cocktail", MolotovItem::new);
        // The projectile uses a 0.25-block hitbox, a client tracking range of 4 chunks and
        // position updates every 10 ticks.
        MOLOTOV_ENTITY = ENTITY_TYPES.register("molotov_cocktail", () -> net.minecraft.world.entity.EntityType.Builder.<ThrownMolotov>of(
                        ThrownMolotov::new, net.minecraft.world.entity.MobCategory.MISC)
                .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).build("molotov_cocktail"));

        SHOT_GLASS = ITEMS.register("shot_glass", ShotGlassItem::new);
        // The placed glass is registered with no item, so SHOT_GLASS is the only item form.
        PLACED_SHOT_GLASS = BLOCKS.register("placed_shot_glass", ShotGlassBlock::new);
        SHOT_GLASS_ENTITY = ENTITIES.register("placed_shot_glass", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                ShotGlassEntity::new, PLACED_SHOT_GLASS.get()).build(null));

        COOLER = block("cooler", CoolerBlock::new);
        // Block.box works in sixteenths of a block: the stool is a 3.5–12.5 top at y 12–15 on a
        // 4–12 post. 0.9375 is 15/16, the height of that top face.
        BAR_STOOL = block("bar_stool", () -> new SeatBlock(
                net.minecraft.world.level.block.state.BlockBehaviour.Properties.of().mapColor(MapColor.METAL).noOcclusion().strength(1.5f)
                        .sound(net.minecraft.world.level.block.SoundType.METAL), 0.9375,
                net.minecraft.world.phys.shapes.Shapes.or(net.minecraft.world.level.block.Block.box(3.5, 12, 3.5, 12.5, 15, 12.5),
                        net.minecraft.world.level.block.Block.box(4, 0, 4, 12, 12, 12))));
        // The shape is a base at y 0–6, a back at z 11–16 rising to y 14, and two side rails.
        // 0.375 is 6/16, the height of the base's top face.
        BEACH_CHAIR = block("beach_chair", () -> new SeatBlock(
                net.minecraft.world.level.block.state.BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).noOcclusion().strength(0.8f)
                        .sound(net.minecraft.world.level.block.SoundType.WOOD), 0.375,
                net.minecraft.world.phys.shapes.Shapes.or(net.minecraft.world.level.block.Block.box(1.5, 0, 1, 14.5, 6, 12.5),
                        net.minecraft.world.level.block.Block.box(1.5, 6, 11, 14.5, 14, 16),
                        net.minecraft.world.level.block.Block.box(1.5, 6, 2, 4, 10, 11),
                        net.minecraft.world.level.block.Block.box(12, 6, 2, 14.5, 10, 11))));
        DART_BOARD = block("dart_board", DartBoardBlock::new);
        // The seat entity is nearly sizeless at 0.01 and, with noSummon, cannot be created through
        // the summon command.
        SEAT_ENTITY = ENTITY_TYPES.register("seat", () -> net.minecraft.world.entity.EntityType.Builder.<SeatEntity>of(
                        SeatEntity::new, net.minecraft.world.entity.MobCategory.MISC)
                .sized(0.01F, 0.01F).noSummon().clientTrackingRange(8).build("seat"));
        // The anonymous subclass adds only a tooltip, valuing the stack at its count. For example,
        // 37 cash reads "$1 each · this stack: $37" as a literal, untranslated string.
        CASH = ITEMS.register("cash", () -> new Item(new Item.Properties()) {
            @Override
            public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext ctx,
                                        java.util.List<net.minecraft.network.chat.Component> tip,
                                        net.minecraft.world.item.TooltipFlag flag) {
                tip.add(net.minecraft.network.chat.Component.literal("$1 each · this stack: $" + stack.getCount())
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
            }
        });
        CASH_REGISTER = block("cash_register", CashRegisterBlock::new);
        CASH_REGISTER_ENTITY = ENTITIES.register("cash_register", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                CashRegisterEntity::new, CASH_REGISTER.get()).build(null));
        // Registered as "barkeep" with a player-sized 0.6 × 1.8 box. Its attributes come from the
        // EntityAttributeCreationEvent listener in the constructor.
        BAR_WORKER = ENTITY_TYPES.register("barkeep", () -> net.minecraft.world.entity.EntityType.Builder
                .of(BarWorker::new, net.minecraft.world.entity.MobCategory.MISC)
                .sized(0.6F, 1.8F).clientTrackingRange(10).build("barkeep"));

        GLASS_SHELF = block("glass_shelf", GlassShelfBlock::new);
        GLASS_SHELF_ENTITY = ENTITIES.register("glass_shelf", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                GlassShelfEntity::new, GLASS_SHELF.get()).build(null));
        SAFE = block("safe", SafeBlock::new);
        SAFE_ENTITY = ENTITIES.register("safe", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                SafeEntity::new, SAFE.get()).build(null));
        BAR_PATRON = ENTITY_TYPES.register("bar_patron", () -> net.minecraft.world.entity.EntityType.Builder
                .of(BarPatron::new, net.minecraft.world.entity.MobCategory.MISC)
                .sized(0.6F, 1.8F).clientTrackingRange(10).build("bar_patron"));
        // The type is tied to COOLER, which was registered earlier in the static block.
        COOLER_ENTITY = ENTITIES.register("cooler", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                CoolerEntity::new, COOLER.get()).build(null));

        // Like the placed shot glass, this block has no item of its own.
        PLACED_BOTTLE = BLOCKS.register("placed_bottle", PlacedBottleBlock::new);
        BOTTLE_ENTITY = ENTITIES.register("placed_bottle", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                BottleEntity::new, PLACED_BOTTLE.get()).build(null));

        BARREL = block("fermentation_barrel", BarrelBlock::new);
        CIGAR_HOLDER = block("cigar_holder", CigarHolderBlock::new);
        CIGAR_HOLDER_ENTITY = ENTITIES.register("cigar_holder", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                CigarHolderEntity::new, CIGAR_HOLDER.get()).build(null));
        KETTLE = block("brew_kettle", BrewKettleBlock::new);
        STILL = block("distillation_still", DistillationStillBlock::new);
        COPPER_PIPE = block("copper_pipe", CopperPipeBlock::new);
        TRANSFER_PUMP = block("transfer_pump", TransferPumpBlock::new);
        PUMP_ENTITY = ENTITIES.register("transfer_pump", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                TransferPumpEntity::new, TRANSFER_PUMP.get()).build(null));
        // The base block is passed as the method reference KETTLE::get, so MachineTopBlock
        // receives a supplier, not a resolved block. Neither top block gets an item.
        KETTLE_TOP = BLOCKS.register("brew_kettle_top", () -> new MachineTopBlock(KETTLE::get));
        STILL_TOP = BLOCKS.register("distillation_still_top", () -> new MachineTopBlock(STILL::get));

        // A single rack type covers all 11 wood racks, streamed in WOODS order. The get() calls
        // run only when this supplier executes during registration.
        RACK_ENTITY = ENTITIES.register("wine_rack", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                RackEntity::new, RACKS.values().stream().map(Supplier::get).toArray(net.minecraft.world.level.block.Block[]::new)).build(null));
        TUB_ENTITY = ENTITIES.register("crushing_tub", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                TubEntity::new, TUBS.values().stream().map(Supplier::get).toArray(net.minecraft.world.level.block.Block[]::new)).build(null));
        BARREL_ENTITY = ENTITIES.register("fermentation_barrel", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                BarrelEntity::new, BARREL.get()).build(null));
        KETTLE_ENTITY = ENTITIES.register("brew_kettle", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                BrewKettleEntity::new, KETTLE.get()).build(null));
        STILL_ENTITY = ENTITIES.register("distillation_still", () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                DistillationStillEntity::new, STILL.get()).build(null));
        // IMenuTypeExtension.create takes a factory that also receives a network buffer, so the
        // opener can send extra data to the client menu.
        BARREL_MENU = MENUS.register("fermentation_barrel", () -> IMenuTypeExtension.create(BarrelMenu::new));
        MACHINE_MENU = MENUS.register("fired_machine", () -> IMenuTypeExtension.create(MachineMenu::new));
        CASH_REGISTER_MENU = MENUS.register("cash_register", () -> IMenuTypeExtension.create(CashRegisterMenu::new));
        PATRON_MENU = MENUS.register("bar_patron", () -> IMenuTypeExtension.create(PatronMenu::new));
        // This menu uses a plain MenuType, whose factory gets no extra buffer. DEFAULT_FLAGS keeps
        // it enabled in every world.
        GLASS_SHELF_MENU = MENUS.register("glass_shelf", () -> new MenuType<>(GlassShelfMenu::new, net.minecraft.world.flag.FeatureFlags.DEFAULT_FLAGS));
        SAFE_MENU = MENUS.register("safe", () -> IMenuTypeExtension.create(SafeMenu::new));
        DIALOGUE_MENU = MENUS.register("conversation", () -> IMenuTypeExtension.create(DialogueMenu::new));

        // The tab title is a translation key, and the icon is a merlot wine stack built lazily.
        TAB = TABS.register("dratavia", () -> net.minecraft.world.item.CreativeModeTab.builder()
                .title(net.minecraft.network.chat.Component.translatable("itemGroup.dratavia"))
                .icon(() -> new net.minecraft.world.item.ItemStack(WINE.get("merlot").get()))
                .displayItems((p, out) -> {
                    // The tab builder throws if the same stack is accepted twice. addCreative
                    // therefore records each item here and skips any repeat.
                    java.util.HashSet<net.minecraft.world.item.Item> seen = new java.util.HashSet<>();
                    /* machines & blocks */
                    for (Supplier<net.minecraft.world.level.block.Block> b : java.util.List.of(BARREL, KETTLE, STILL,
                            POT_STILL, TRANSFER_PUMP, COPPER_PIPE, KEG, TAP_TOWER, COOLER, CIGAR_HOLDER, HUMIDOR,
                            BAR_STOOL, BEACH_CHAIR, DART_BOARD, CASH_REGISTER, SAFE, GLASS_SHELF))
                        addCreative(out, seen, b.get());
                    /* cash, then all tubs, all trellises and all racks */
                    addCreative(out, seen, CASH.get());
                    // Lists all 11 tubs, then all trellises, then all racks, each group in WOODS
                    // order.
                    for (var m : java.util.List.of(TUBS, TRELLISES, RACKS))
                        for (Supplier<net.minecraft.world.level.block.Block> b : m.values())
                            addCreative(out, seen, b.get());
                    for (Supplier<net.minecraft.world.level.block.Block> plant : WILD.values())
                        addCreative(out, seen, plant.get());
                    for (Supplier<Item> s : SEEDS.values()) addCreative(out, seen, s.get());
                    for (Supplier<Item> s : java.util.List.of(BARLEY_SEEDS, HOPS_SEEDS, TOBACCO_SEEDS))
                        addCreative(out, seen, s.get());
                    for (Supplier<Item> f : FRUIT.values()) addCreative(out, seen, f.get());
                    for (Supplier<Item> i : java.util.List.of(BARLEY, HOPS, TOBACCO_LEAF, MALT, ROASTED_MALT,
                            DRIED_TOBACCO,
                            YEAST, OLIVES, LIME, ORANGE, MINT, WORMWOOD, SALT, MOLASSES, BITTERS, ICE_CUBES))
                        addCreative(out, seen, i.get());
                    // Skips every key that also appears in SPIRIT_WASH. The tequila, whiskey and
                    // moonshine mashes are therefore left out; only moonshine's mash and wash are
                    // added back on the next two lines.
                    for (var e : MUST.entrySet()) {
                        if (!SPIRIT_WASH.containsKey(e.getKey())) addCreative(out, seen, e.getValue().get());
                    }
                    addCreative(out, seen, MUST.get("moonshine").get());
                    addCreative(out, seen, SPIRIT_WASH.get("moonshine").get());
                    // Order follows insertion: the four grape wines, mead, champagne, brandy, the
                    // four beers, tequila, whiskey, vodka, vermouth, rum, then moonshine.
                    for (Supplier<Item> w : WINE.values()) addCreative(out, seen, w.get());
                    for (Supplier<Item> i : java.util.List.of(COCKTAIL_SHAKER, MARTINI_GLASS, MARGARITA_GLASS,
                            ROCKS_GLASS, HIGHBALL_GLASS, SHOT_GLASS, BEER_MUG, MARTINI, MARGARITA,
                            OLD_FASHIONED, SCREWDRIVER, MOJITO, SANGRIA, MOLOTOV, CIGAR, CIGARETTE_PACK, CIGARETTE,
                            PIPE))
                        addCreative(out, seen, i.get());

                    // A prepared stack from OnTheRocksItem.pour is accepted directly, without
                    // going through seen, which tracks items rather than stacks.
                    net.minecraft.world.item.ItemStack rocks = OnTheRocksItem.pour(
                            new net.minecraft.world.item.ItemStack(WINE.get("whiskey").get()));
                    out.accept(rocks);
                }).build());
    }

    /**
     * Set.add returns false for an item already present, so only its first occurrence reaches the
     * tab. asItem maps a block to its block item; every block passed here was registered through
     * block(), so that item exists.
     */
    private static void addCreative(net.minecraft.world.item.CreativeModeTab.Output out,
                                    java.util.Set<net.minecraft.world.item.Item> seen,
                                    net.minecraft.world.level.ItemLike item) {
        if (seen.add(item.asItem())) {
            out.accept(item);
        }
    }

    /**
     * The item supplier calls b.get() only when items are registered, after the block is bound.
     * The item reuses the block's name, so both share one id.
     */
    private static Supplier<Block> block(String name, Supplier<Block> factory) {
        Supplier<Block> b = BLOCKS.register(name, factory);
        ITEMS.register(name, () -> new net.minecraft.world.item.BlockItem(b.get(), new Item.Properties()));
        return b;
    }

    /**
     * NeoForge passes the mod event bus in. Each register must be attached to it, or its entries
     * are never created and their get() calls fail.
     */
    public Dratavia(net.neoforged.bus.api.IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        ENTITY_TYPES.register(bus);
        SERIALIZERS.register(bus);
        MENUS.register(bus);
        EFFECTS.register(bus);
        PARTICLES.register(bus);
        TABS.register(bus);
        // These three listeners go on the game bus, unlike the registry and setup listeners that
        // use the mod bus. addListener infers the event type from each method's parameter.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::protectSoil);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::sneakInteraction);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(this::forageSeeds);
        bus.addListener(AlcoholNetwork::register);
        // Living entity types need attributes supplied through this event before they can be
        // created.
        bus.addListener(net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent.class, e -> {
            e.put(BAR_PATRON.get(), BarPatron.createAttributes().build());
            e.put(BAR_WORKER.get(), BarWorker.createAttributes().build());
        });
    }

    /**
     * Trampling is reported for the farmland block, so the check looks one block above it. A
     * trellis standing there keeps the soil from turning to dirt.
     */
    private void protectSoil(net.neoforged.neoforge.event.level.BlockEvent.FarmlandTrampleEvent event) {
        if (event.getLevel().getBlockState(event.getPos().above()).getBlock() instanceof TrellisBlock) {
            event.setCanceled(true);
        }
    }

    /**
     * Sneaking while holding an item normally skips the block's use action. Forcing useBlock to
     * TRUE and useItem to FALSE makes racks and tubs respond to sneak-clicks instead of the held
     * item.
     */
    private void sneakInteraction(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock e) {
        var block = e.getLevel().getBlockState(e.getPos()).getBlock();
        if (e.getEntity().isShiftKeyDown() && (block instanceof RackBlock || block instanceof TubBlock)) {
            e.setUseBlock(net.neoforged.neoforge.common.util.TriState.TRUE);
            e.setUseItem(net.neoforged.neoforge.common.util.TriState.FALSE);
        }
    }

    /**
     * Creative-mode breaks drop nothing extra, and breaks without a player are ignored.
     */
    private void forageSeeds(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        if (event.getPlayer() == null || event.getPlayer().getAbilities().instabuild) return;
        net.minecraft.world.level.block.Block block = event.getState().getBlock();
        // Drops are spawned only on the server side.
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        // Oak and birch leaves give olives, jungle leaves a lime and acacia leaves an orange. All
        // of them roll against OLIVE_CHANCE.
        Item bonus = (block == net.minecraft.world.level.block.Blocks.OAK_LEAVES
                || block == net.minecraft.world.level.block.Blocks.BIRCH_LEAVES) ? OLIVES.get()
                : (block == net.minecraft.world.level.block.Blocks.JUNGLE_LEAVES) ? LIME.get()
                : (block == net.minecraft.world.level.block.Blocks.ACACIA_LEAVES) ? ORANGE.get() : null;
        if (bonus != null) {
            if (level.random.nextInt(OLIVE_CHANCE) == 0)
                net.minecraft.world.level.block.Block.popResource(
                        level, event.getPos(), new net.minecraft.world.item.ItemStack(bonus));
            // Returns whether or not the roll hits, so a leaf block never falls through to the
            // sand or grass checks.
            return;
        }
        // Matching is by substring of the biome path, so "beach", "snowy_beach" and "warm_ocean"
        // all qualify, each at 1 in 8.
        if (block == net.minecraft.world.level.block.Blocks.SAND) {
            String shore = level.getBiome(event.getPos()).unwrapKey()
                    .map(k -> k.location().getPath()).orElse("");
            if ((shore.contains("beach") || shore.contains("ocean"))
                    && level.random.nextInt(SALT_CHANCE) == 0)
                net.minecraft.world.level.block.Block.popResource(
                        level, event.getPos(), new net.minecraft.world.item.ItemStack(SALT.get()));
            return;
        }
        // Only grass, ferns and dead bushes can drop seeds; every other block stops here.
        if (block != net.minecraft.world.level.block.Blocks.SHORT_GRASS
                && block != net.minecraft.world.level.block.Blocks.TALL_GRASS
                && block != net.minecraft.world.level.block.Blocks.FERN
                && block != net.minecraft.world.level.block.Blocks.LARGE_FERN
                && block != net.minecraft.world.level.block.Blocks.DEAD_BUSH) return;
        String biome = level.getBiome(event.getPos()).unwrapKey()
                .map(k -> k.location().getPath()).orElse("");
        // A single 1 in 12 roll gates every seed drop, before a seed is chosen.
        if (level.random.nextInt(12) != 0) return;
        Item seed;
        // Branches are tried in order on the path text: "badlands" gives grenache, and
        // "sparse_jungle" gives hops seeds. "sunflower_plains" gives barley or chardonnay evenly.
        // Any other path gives pinot noir 1/3, merlot 1/3 or chardonnay 1/3.
        if (biome.contains("desert") || biome.contains("badlands") || biome.contains("savanna")) {
            seed = SEEDS.get("grenache").get();
        } else if (biome.contains("jungle") || biome.contains("swamp")) {
            seed = HOPS_SEEDS.get();
        } else if (biome.contains("plains") || biome.contains("meadow")) {
            seed = level.random.nextBoolean() ? BARLEY_SEEDS.get() : SEEDS.get("chardonnay").get();
        } else {
            seed = level.random.nextInt(3) == 0 ? SEEDS.get("pinot_noir").get()
                    : (level.random.nextBoolean() ? SEEDS.get("merlot").get() : SEEDS.get("chardonnay").get());
        }
        // This override comes after the biome choice. In "plains" a grass break gives tobacco at
        // 1/12 × 1/4 = 1/48, and barley and chardonnay at 1/12 × 3/4 × 1/2 = 1/32 each.
        if ((biome.contains("plains") || biome.contains("forest")) && level.random.nextInt(4) == 0) {
            seed = TOBACCO_SEEDS.get();
        }
        net.minecraft.world.level.block.Block.popResource(level, event.getPos(),
                new net.minecraft.world.item.ItemStack(seed));
    }

    /**
     * Returns the grape key, such as "merlot" for merlot_grapes, or the empty string when the
     * stack is no fruit.
     */
    public static String fruitType(net.minecraft.world.item.ItemStack stack) {
        return find(FRUIT, stack);
    }

    /**
     * Returns the drink key, not the item name: honey_must gives "mead", sweet_mash gives
     * "moonshine" and pale_ale_wort gives "pale_ale".
     */
    public static String mustType(net.minecraft.world.item.ItemStack stack) {
        return find(MUST, stack);
    }

    /**
     * The scan is linear in insertion order and returns the first match. It calls get() on every
     * supplier it reaches, so it must run only after registration.
     */
    private static String find(Map<String, Supplier<Item>> map, net.minecraft.world.item.ItemStack stack) {
        for (var e : map.entrySet()) {
            if (stack.is(e.getValue().get())) return e.getKey();
        }
        return "";
    }
}
