/*
 * Connects the mod to JEI. It declares five recipe categories that all use one generic Process
 * record. It fills them with display-only recipes built from the mod's item registries and
 * attaches text info pages to custom items. JEI calls the registration hooks to set up categories,
 * recipes, catalysts, transfer and click handlers, then calls onRuntimeAvailable once its
 * ingredient list exists. The shared RecipeType constants tie everything together: each recipe
 * list, catalyst, transfer handler and click area names one of them, and Category compares against
 * them by identity to choose per-category slot alternatives.
 */
package com.dratavia.compat;

import com.dratavia.AlcoholSystem;
import com.dratavia.Dratavia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** JEI integration: custom recipe categories plus info pages for modded items. */
@JeiPlugin
public class DrataviaJei implements IModPlugin {

    /** The running JEI runtime, or null while it is unavailable. */
    public static IJeiRuntime runtime;

    /**
     * Runs after registration, once JEI has built its ingredient list, so entries removed here
     * disappear from a list that is already populated.
     */
    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Published for other code until onRuntimeUnavailable clears it, so every reader has to
        // check for null.
        runtime = jeiRuntime;
        // Hide retired production items from JEI, keeping the sweet and sour mash.
        java.util.List<ItemStack> retired = com.dratavia.Dratavia.ITEMS.getEntries().stream()
                .filter(h -> {
                    String p = h.getId().getPath();
                    // The path is the id without its namespace. A path such as raw_grenache is
                    // hidden, as is anything ending in _mash or _wash. sweet_mash and sour_mash
                    // match the _mash test but are then excluded by the two equality checks, so
                    // they stay visible.
                    return (p.startsWith("raw_") || p.endsWith("_mash")
                                    || p.endsWith("_wash"))
                            && !p.equals("sweet_mash") && !p.equals("sour_mash");
                })
                .map(h -> new ItemStack(h.get()))
                .toList();
        // Each matched registry entry becomes a one-count stack. Only JEI's list changes; the
        // items themselves stay registered.
        jeiRuntime.getIngredientManager()
                .removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, retired);
    }

    @Override
    public void onRuntimeUnavailable() {
        // Dropping the reference keeps later callers from using a runtime JEI has already torn
        // down.
        runtime = null;
    }

    /**
     * Display-only recipe shared by all five categories. Inputs fill slots left to right, outputs
     * sit to the right of the arrow, and each note is drawn as its own line of text under the
     * slots.
     */
    public record Process(java.util.List<ItemStack> inputs, java.util.List<ItemStack> outputs,
                          java.util.List<String> notes) {}

    /**
     * Each type's id is the dratavia namespace plus a path. The same constant must be used for the
     * category, its recipe list and its catalysts, or JEI cannot match them up.
     */
    public static final mezz.jei.api.recipe.RecipeType<Process> CRUSHING =
            mezz.jei.api.recipe.RecipeType.create("dratavia", "crushing", Process.class);
    public static final mezz.jei.api.recipe.RecipeType<Process> FERMENTING =
            mezz.jei.api.recipe.RecipeType.create("dratavia", "fermenting", Process.class);
    public static final mezz.jei.api.recipe.RecipeType<Process> GROWING =
            mezz.jei.api.recipe.RecipeType.create("dratavia", "growing", Process.class);
    public static final mezz.jei.api.recipe.RecipeType<Process> MASHING =
            mezz.jei.api.recipe.RecipeType.create("dratavia", "mashing", Process.class);
    public static final mezz.jei.api.recipe.RecipeType<Process> DISTILLING =
            mezz.jei.api.recipe.RecipeType.create("dratavia", "distilling", Process.class);

    @Override
    public net.minecraft.resources.ResourceLocation getPluginUid() {
        // JEI tells plugins apart by this id, dratavia:jei.
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("dratavia", "jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration r) {
        // Each category takes a title and an icon item. The oak tub and the oak trellis serve as
        // icons for crushing and growing, so both maps must hold an oak entry.
        var gui = r.getJeiHelpers().getGuiHelper();
        r.addRecipeCategories(
                new Category(gui, CRUSHING, "Grape Crushing", Dratavia.TUBS.get("oak").get()),
                new Category(gui, FERMENTING, "Fermentation", Dratavia.BARREL.get()),
                new Category(gui, GROWING, "Growing & Harvesting", Dratavia.TRELLISES.get("oak").get()),
                new Category(gui, MASHING, "Brewing Wort", Dratavia.KETTLE.get()),
                new Category(gui, DISTILLING, "Distillation", Dratavia.STILL.get()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration r) {
        // One list is built per category and each list is handed to JEI in a single call at the
        // end, so recipes can be appended in any order before that.
        var crush = new ArrayList<Process>();
        var ferment = new ArrayList<Process>();
        var grow = new ArrayList<Process>();
        var wort = new ArrayList<Process>();
        var distill = new ArrayList<Process>();

        // Each grape gets a crushing recipe (16 fruit plus 4 glass bottles give 4 must) and a
        // growing recipe whose second input is the oak trellis. Category later widens that slot to
        // every trellis variant.
        for (String grape : Dratavia.GRAPES) {
            crush.add(new Process(
                    List.of(new ItemStack(Dratavia.FRUIT.get(grape).get(), 16), new ItemStack(Items.GLASS_BOTTLE, 4)),
                    List.of(new ItemStack(Dratavia.MUST.get(grape).get(), 4)),
                    List.of("Fill with 16 grapes; stomp 8 times.")));
            grow.add(new Process(
                    List.of(new ItemStack(Dratavia.SEEDS.get(grape).get()), new ItemStack(Dratavia.TRELLISES.get("oak").get())),
                    List.of(new ItemStack(Dratavia.FRUIT.get(grape).get(), 2)),
                    List.of("Plant above soil; harvest when ripe.")));
        }

        for (String drink : Dratavia.DRINKS) {
            // Only drinks with a must and no spirit wash ferment straight to a bottled drink. Any
            // drink that has a wash entry, such as moonshine, is left out of this loop and is
            // handled on its own below.
            if (Dratavia.MUST.containsKey(drink) && !Dratavia.SPIRIT_WASH.containsKey(drink)) {
                // Beers yield four bottles and nothing else. Every other drink yields four bottles
                // plus one empty glass bottle back. BEERS is an array, so Arrays.asList wraps it
                // for the contains check.
                ferment.add(new Process(
                        List.of(new ItemStack(Dratavia.MUST.get(drink).get()), new ItemStack(Dratavia.YEAST.get()),
                                new ItemStack(Items.GLASS_BOTTLE, 4)),
                        Arrays.asList(Dratavia.BEERS).contains(drink)
                                ? List.of(new ItemStack(Dratavia.WINE.get(drink).get(), 4))
                                : List.of(new ItemStack(Dratavia.WINE.get(drink).get(), 4), new ItemStack(Items.GLASS_BOTTLE)),
                        List.of("60 seconds")));
            }
        }

        for (String spirit : new String[] {"tequila", "whiskey", "vodka", "rum"}) {
            // Each spirit maps to its base: tequila to cactus, vodka to potato, rum to molasses,
            // and anything else, here only whiskey, to barley. The inputs are water, the base,
            // coal and four bottles; the output is four bottles of the spirit's WINE entry.
            distill.add(new Process(
                    List.of(new ItemStack(Items.WATER_BUCKET),
                            new ItemStack(spirit.equals("tequila") ? Items.CACTUS
                                    : spirit.equals("vodka") ? Items.POTATO
                                    : spirit.equals("rum") ? Dratavia.MOLASSES.get()
                                    : Dratavia.BARLEY.get()),
                            new ItemStack(Items.COAL), new ItemStack(Items.GLASS_BOTTLE, 4)),
                    List.of(new ItemStack(Dratavia.WINE.get(spirit).get(), 4)),
                    List.of("20 seconds")));
        }
        // Brandy from any grape wine; pinot noir stands in for all of them.
        distill.add(new Process(
                List.of(new ItemStack(Dratavia.WINE.get("pinot_noir").get()), new ItemStack(Items.COAL)),
                List.of(new ItemStack(Dratavia.WINE.get("brandy").get())),
                List.of("20 seconds · any grape wine")));

        // Moonshine is split across two categories. Fermenting sweet mash gives four bottles of
        // sour mash plus a glass bottle, and the distilling recipe below turns that wash into
        // moonshine.
        ferment.add(new Process(
                List.of(new ItemStack(Dratavia.MUST.get("moonshine").get()), new ItemStack(Dratavia.YEAST.get()),
                        new ItemStack(Items.GLASS_BOTTLE, 4)),
                List.of(new ItemStack(Dratavia.SPIRIT_WASH.get("moonshine").get(), 4), new ItemStack(Items.GLASS_BOTTLE)),
                List.of("60 seconds · sour mash for the pot still")));
        // The campfire is listed as an input so the pot still's heat requirement shows as a slot.
        // The two notes fill both text rows that the 68-pixel background has room for.
        distill.add(new Process(
                List.of(new ItemStack(Dratavia.SPIRIT_WASH.get("moonshine").get(), 4),
                        new ItemStack(Items.CAMPFIRE), new ItemStack(Items.GLASS_BOTTLE, 4)),
                List.of(new ItemStack(Dratavia.WINE.get("moonshine").get(), 4)),
                List.of("Pot still over a lit campfire · 30 s", "Pipe it straight from the barrel")));

        for (String kind : Dratavia.BEERS) {
            // Grain depends on the beer kind: dark_lager takes roasted malt, wheat_beer takes
            // wheat, pale_lager takes barley, and any other kind takes malt.
            ItemStack grain = new ItemStack(kind.equals("dark_lager") ? Dratavia.ROASTED_MALT.get()
                    : kind.equals("wheat_beer") ? Items.WHEAT
                    : kind.equals("pale_lager") ? Dratavia.BARLEY.get() : Dratavia.MALT.get());
            // Pale ale takes two hops and every other kind takes one. Each wort recipe yields four
            // bottles of the beer's MUST entry, the same map the fermenting loop reads its inputs
            // from.
            wort.add(new Process(
                    List.of(new ItemStack(Items.WATER_BUCKET), grain,
                            new ItemStack(Dratavia.HOPS.get(), kind.equals("pale_ale") ? 2 : 1),
                            new ItemStack(Items.COAL)),
                    List.of(new ItemStack(Dratavia.MUST.get(kind).get(), 4)),
                    List.of("15 seconds")));
        }

        // Barley and hops share one template: seeds on farmland give two of the crop.
        for (String kind : new String[] {"barley", "hops"}) {
            grow.add(new Process(
                    List.of(new ItemStack(kind.equals("barley") ? Dratavia.BARLEY_SEEDS.get()
                            : Dratavia.HOPS_SEEDS.get()), new ItemStack(Items.FARMLAND)),
                    List.of(new ItemStack(kind.equals("barley") ? Dratavia.BARLEY.get() : Dratavia.HOPS.get(), 2)),
                    List.of("Harvest when ripe; plant regrows.")));
        }
        // Tobacco uses the same layout but yields three leaves instead of two.
        grow.add(new Process(
                List.of(new ItemStack(Dratavia.TOBACCO_SEEDS.get()), new ItemStack(Items.FARMLAND)),
                List.of(new ItemStack(Dratavia.TOBACCO_LEAF.get(), 3)),
                List.of("Two blocks tall when ripe.")));

        // Each list goes to the type its category was registered with; a list passed with the
        // wrong type would appear under the wrong category.
        r.addRecipes(CRUSHING, crush);
        r.addRecipes(FERMENTING, ferment);
        r.addRecipes(GROWING, grow);
        r.addRecipes(MASHING, wort);
        r.addRecipes(DISTILLING, distill);

        // Info pages for custom items.
        r.addIngredientInfo(new ItemStack(Dratavia.TRANSFER_PUMP.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Input behind; pipes at the arrow. Water source underneath supplies water. Right-click pauses."));
        r.addIngredientInfo(new ItemStack(Dratavia.COPPER_PIPE.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Connect to machine sides, top, bottom or back."));
        // Adds one page per rack variant, all with the same text.
        for (var rack : Dratavia.RACKS.values()) {
            r.addIngredientInfo(new ItemStack(rack.get()), VanillaTypes.ITEM_STACK,
                    Component.literal("Stores 9 drinks. Right-click to store; sneak-right-click to retrieve. Ages wine."));
        }
        r.addIngredientInfo(new ItemStack(Dratavia.CIGAR.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Hold use to light and puff; release after a short draw to exhale. Each puff gives Resistance I and Haste I for 45 seconds. Sneak-use switches between mouth and hand. Burns for eight minutes."));
        r.addIngredientInfo(new ItemStack(Dratavia.CIGAR_HOLDER.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Use with a cigar or cigarette to rest it. Empty-hand use retrieves it. Lit ones keep burning."));
        r.addIngredientInfo(new ItemStack(Dratavia.CIGARETTE_PACK.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Holds 20 cigarettes. Use to take one out. In an inventory, right-click to take one out or put an unlit one back. Sneak-use on a surface to set it down; empty hand picks it up."));
        r.addIngredientInfo(new ItemStack(Dratavia.CIGARETTE.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Smoked like a cigar: hold use to light and puff, sneak-use for mouth or hand. Each puff gives Haste I and Speed I for 30 seconds. Fits the cigar holder. Burns for three minutes."));
        r.addIngredientInfo(new ItemStack(Dratavia.COOLER.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Holds 12 drinks in ice. Use a drink on it to add it; the drinks shuffle each time. Empty hand takes the last one out or opens and closes the lid; sneak toggles the lid. Breaking it keeps the drinks inside the item."));
        r.addIngredientInfo(new ItemStack(Dratavia.SHOT_GLASS.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Place it on a surface and use any drink bottle on it to pour a shot (one sip from the bottle). Pick it up with an empty hand, then use it to take the shot. A spirit shot is one drink."));
        r.addIngredientInfo(new ItemStack(Dratavia.MOLOTOV.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Needs a FULL, unopened bottle of vodka, whiskey, tequila or brandy, wool for the rag, string to tie it and a slime ball to thicken the fuel. Use to light and throw; it bursts into a ring of fire and ignites nearby creatures."));
        r.addIngredientInfo(new ItemStack(Dratavia.OLIVES.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Sometimes dropped when you break oak or birch leaves (about 1 in 6). Garnish for a martini."));
        r.addIngredientInfo(new ItemStack(Dratavia.MARTINI.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Shake vodka, dry vermouth, ice and an olive into a martini glass. The bottles each lose one sip and the shaker is kept. Two drinks strong. Sneak-use on a table to set it down."));
        r.addIngredientInfo(new ItemStack(Dratavia.WINE.get("vermouth").get()), VanillaTypes.ITEM_STACK,
                Component.literal("Fortified, aromatised wine: craft a full bottle of Chardonnay with brandy and wormwood. The wine becomes the vermouth; the brandy loses one sip."));
        // info takes a supplier, so these lines pass registry holders and the item is resolved
        // inside the helper.
        info(r, Dratavia.MARGARITA, "Tequila, lime, salt and ice cubes in a margarita glass, with the shaker. The tequila loses one sip. One and a half drinks.");
        info(r, Dratavia.OLD_FASHIONED, "Whiskey, sugar, aromatic bitters, an orange and ice cubes in a rocks glass. Two drinks.");
        info(r, Dratavia.SCREWDRIVER, "Vodka, an orange and ice cubes in a highball glass. One drink.");
        info(r, Dratavia.MOJITO, "Rum, lime, mint, sugar and ice cubes in a highball glass. About one drink.");
        info(r, Dratavia.SANGRIA, "Any red wine, brandy, an orange, an apple and sugar in a highball glass. About one drink.");
        info(r, Dratavia.ON_THE_ROCKS, "A rocks glass, ice cubes and any drink with at least two sips left: a double poured over ice. Chilled drinks are refreshing.");
        // MUST and SPIRIT_WASH map values are suppliers, so they can be passed straight to info.
        info(r, Dratavia.MUST.get("moonshine"), "Sweet mash: 3 wheat, 2 sugar and a water bottle. Ferment it with yeast in the fermentation barrel to get sour mash for the pot still.");
        info(r, Dratavia.SPIRIT_WASH.get("moonshine"), "Sour mash: fermented sweet mash. Run 2-4 bottles through the pot still to make moonshine.");
        info(r, Dratavia.ICE_CUBES, "Craft from ice or packed ice (9 cubes). Used in cocktails and drinks on the rocks.");
        info(r, Dratavia.TAP_TOWER, "A three-tap beer tower for the bar counter. Each tap draws from a keg up to three blocks below it: the middle tap from the keg under the tower, the side taps from the kegs under the blocks to its left and right. Use an empty beer mug on a tap to pull a pint; empty hand shows what is on tap.");
        info(r, Dratavia.LIME, "Sometimes dropped when you break jungle leaves (about 1 in 6).");
        info(r, Dratavia.ORANGE, "Sometimes dropped when you break acacia leaves (about 1 in 6).");
        info(r, Dratavia.SALT, "Smelt a water bottle, or dig sand on beaches and ocean shores (about 1 in 8).");
        info(r, Dratavia.MOLASSES, "Smelt sugar cane. Distil it into rum.");
        info(r, Dratavia.BITTERS, "Pour vodka over wormwood and orange peel into a glass bottle.");
        info(r, Dratavia.MINT, "Harvest wild mint in forests and swamps.");
        info(r, Dratavia.WORMWOOD, "Harvest wild wormwood in plains, meadows and savannas. Flavours vermouth and bitters.");
        info(r, Dratavia.PIPE, "Hold tobacco leaf or dried tobacco in the other hand and use the pipe to pack and light it, then smoke it like a cigar. Each puff gives Regeneration I for 10 seconds and Luck for a minute. Burns for six minutes and can be packed again.");
        info(r, Dratavia.HUMIDOR, "Stores 8 unlit cigars or cigarettes. They age while inside: 3 days make them aged (stronger, longer buffs), 10 days make them vintage.");
        info(r, Dratavia.KEG, "A steel beer keg. Use a full bottle of beer on it to fill it (up to 32 pints of one beer); transfer pumps can fill it too. Use an empty beer mug to draw a pint, or put it under a counter and pour from a tap tower above. Keeps its beer when broken.");
        info(r, Dratavia.BEER_MUG, "Draw a pint from a keg. The mug comes back when you finish it.");
        info(r, Dratavia.POT_STILL, "Pour in 2-4 bottles of sour mash and set it on a lit campfire. After 30 seconds, draw off one jar per bottle with empty glass bottles. Copper pipes connect on the back, sides and top: piped sour mash keeps its bottle inside, the still bottles its moonshine by itself, and a transfer pump behind it pulls the jars out.");
        r.addIngredientInfo(new ItemStack(Dratavia.BAR_STOOL.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Use with an empty hand to sit. Sneak to stand up."));
        r.addIngredientInfo(new ItemStack(Dratavia.BEACH_CHAIR.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Use with an empty hand to sit back. Sneak to stand up."));
        r.addIngredientInfo(new ItemStack(Dratavia.DART_BOARD.get()), VanillaTypes.ITEM_STACK,
                Component.literal("Bar decoration. Hang it on the side of a block."));
        // Adds one page per entry in WINE. The strength comes from WineData.defaultAlcohol for a
        // fresh stack, and AlcoholSystem.drinksPerSip converts it into the per-sip figure.
        for (var drink : Dratavia.WINE.values()) {
            float abv = com.dratavia.WineData.defaultAlcohol(new ItemStack(drink.get()));
            // Locale.ROOT keeps a dot as the decimal separator whatever the player's locale, and
            // %% prints a literal percent sign, so an abv of 12.5 reads "12.5% ABV".
            r.addIngredientInfo(new ItemStack(drink.get()), VanillaTypes.ITEM_STACK,
                    Component.literal(String.format(java.util.Locale.ROOT,
                            "%.1f%% ABV. Ten sips per bottle; each sip is %.1f standard drinks (one spirit shot = 1.0). You black out at 10 drinks in your body.",
                            abv, AlcoholSystem.drinksPerSip(abv))));
        }
        // Every key of Dratavia.WILD needs an entry here, or get returns null and the page reads
        // "find in null". Map.of rejects duplicate keys and takes at most ten pairs, and nine are
        // used.
        var locations = java.util.Map.of(
                "grenache", "Savanna, Savanna Plateau, Windswept Savanna",
                "merlot", "Forest, Flower Forest, Birch Forest",
                "chardonnay", "Plains, Meadow",
                "pinot_noir", "Dark Forest, Old Growth Birch Forest, Taiga",
                "barley", "Plains, Meadow",
                "hops", "Forest, Taiga, Swamp",
                "tobacco", "Savanna, Plains, Sparse Jungle",
                "mint", "Forest, Flower Forest, Birch Forest, Swamp",
                "wormwood", "Plains, Meadow, Savanna");
        // Mint and wormwood get the grows-back ending, and every other wild plant gets the
        // seeds-or-crops ending.
        for (var plant : Dratavia.WILD.entrySet()) {
            r.addIngredientInfo(new ItemStack(plant.getValue().get()), VanillaTypes.ITEM_STACK,
                    Component.literal("Wild plant: find in " + locations.get(plant.getKey())
                            + (plant.getKey().equals("mint") || plant.getKey().equals("wormwood")
                            ? ". Harvest it and it grows back." : ". Harvest for seeds or crops; replant on suitable soil.")));
        }
    }

    /** Registers one info page for an item. */
    private static void info(IRecipeRegistration r, java.util.function.Supplier<? extends net.minecraft.world.level.ItemLike> item, String text) {
        // Resolves the supplier when the page is registered, then builds the same page as the
        // direct addIngredientInfo calls.
        r.addIngredientInfo(new ItemStack(item.get()), VanillaTypes.ITEM_STACK, Component.literal(text));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration r) {
        // Catalysts are the items JEI shows as where a category's recipes happen. Distilling gets
        // both the still and the pot still.
        r.addRecipeCatalyst(new ItemStack(Dratavia.BARREL.get()), FERMENTING);
        r.addRecipeCatalyst(new ItemStack(Dratavia.KETTLE.get()), MASHING);
        r.addRecipeCatalyst(new ItemStack(Dratavia.STILL.get()), DISTILLING);
        r.addRecipeCatalyst(new ItemStack(Dratavia.POT_STILL.get()), DISTILLING);
        for (var tub : Dratavia.TUBS.values()) r.addRecipeCatalyst(new ItemStack(tub.get()), CRUSHING);
        // Every trellis variant plus farmland is listed for growing, matching the second inputs of
        // the growing recipes.
        for (var trellis : Dratavia.TRELLISES.values()) r.addRecipeCatalyst(new ItemStack(trellis.get()), GROWING);
        r.addRecipeCatalyst(new ItemStack(Items.FARMLAND), GROWING);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration r) {
        // Recipe slots 0-2; player inventory is the 36 slots from slot 4.
        r.addRecipeTransferHandler(com.dratavia.BarrelMenu.class, Dratavia.BARREL_MENU.get(),
                FERMENTING, 0, 3, 4, 36);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration r) {
        // Clicking this area of the barrel screen opens the fermenting recipes.
        r.addRecipeClickArea(com.dratavia.client.BarrelScreen.class,
                59, 82, 58, 8, FERMENTING);
    }

    /**
     * Generic category reused for all five types. It lays out any Process on a blank 174 by 68
     * area: inputs in a row, outputs after an arrow, notes below. Differences between types are
     * limited to the slot alternatives chosen in setRecipe.
     */
    private static class Category implements IRecipeCategory<Process> {
        private final mezz.jei.api.recipe.RecipeType<Process> type;
        private final Component title;
        private final IDrawable icon;
        private final IDrawable background;
        private final IDrawable slot;

        Category(IGuiHelper gui, mezz.jei.api.recipe.RecipeType<Process> type, String title, net.minecraft.world.level.ItemLike item) {
            this.type = type;
            this.title = Component.literal(title);
            this.icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(item));
            // The background is blank, so only slot frames, the arrow and the notes are visible.
            this.background = gui.createBlankDrawable(174, 68);
            // One slot-frame drawable is shared by every slot in the category.
            this.slot = gui.getSlotDrawable();
        }

        @Override public mezz.jei.api.recipe.RecipeType<Process> getRecipeType() { return type; }
        @Override public Component getTitle() { return title; }
        @Override public IDrawable getBackground() { return background; }
        @Override public IDrawable getIcon() { return icon; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, Process p, mezz.jei.api.recipe.IFocusGroup f) {
            for (int i = 0; i < p.inputs().size(); i++) {
                // Input slot i sits at x 7 + 20i, so four inputs land at 7, 27, 47 and 67. The
                // frame is drawn one pixel up and left of the 16-pixel item area.
                var slot0 = b.addSlot(RecipeIngredientRole.INPUT, 7 + i * 20, 15).setBackground(slot, -1, -1);
                // The branches are tried in order and the first match wins. In growing recipes
                // index 1 is the support, and an oak trellis there becomes every trellis variant,
                // which JEI cycles through in the slot. Coal in any category is shown alongside
                // charcoal.
                if (type == GROWING && i == 1
                        && p.inputs().get(1).getItem() instanceof net.minecraft.world.item.BlockItem bi
                        && bi.getBlock() instanceof com.dratavia.TrellisBlock) {
                    // Any trellis variant is a valid support for the plant.
                    slot0.addItemStacks(com.dratavia.Dratavia.TRELLISES.values().stream()
                            .map(t -> new ItemStack(t.get())).toList());
                } else if (p.inputs().get(i).is(Items.COAL)) slot0.addItemStacks(java.util.List.of(new ItemStack(Items.COAL), new ItemStack(Items.CHARCOAL)));
                else if (type == DISTILLING && p.inputs().get(i).is(com.dratavia.Dratavia.BARLEY.get())) {
                    // Show malt as an alternative to barley.
                    slot0.addItemStacks(java.util.List.of(new ItemStack(com.dratavia.Dratavia.BARLEY.get()),
                            new ItemStack(com.dratavia.Dratavia.MALT.get())));
                } else if (type == DISTILLING && p.inputs().get(i).is(Dratavia.SPIRIT_WASH.get("tequila").get()))
                    // Show the must as an alternative to the wash.
                    slot0.addItemStacks(java.util.List.of(p.inputs().get(i), new ItemStack(Dratavia.MUST.get("tequila").get())));
                else if (type == DISTILLING && p.inputs().get(i).is(Dratavia.SPIRIT_WASH.get("whiskey").get()))
                    slot0.addItemStacks(java.util.List.of(p.inputs().get(i), new ItemStack(Dratavia.MUST.get("whiskey").get())));
                else slot0.addItemStack(p.inputs().get(i));
            }
            for (int i = 0; i < p.outputs().size(); i++) {
                // Output slot i sits at x 124 + 26i, so a second output lands at 150 and ends at
                // 168. A third would start at 176, past the 174-pixel width.
                b.addSlot(RecipeIngredientRole.OUTPUT, 124 + i * 26, 15).setBackground(slot, -1, -1)
                        .addItemStack(p.outputs().get(i));
            }
        }

        @Override
        public void draw(Process p, IRecipeSlotsView slots, net.minecraft.client.gui.GuiGraphics g, double x, double y) {
            // Called for each recipe JEI displays, using the client's current font.
            net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
            // The arrow at x 108 falls between the fourth input slot, which ends near 85, and the
            // first output at 124. Colours are ARGB: the FF alpha makes the text opaque, and false
            // turns off the drop shadow.
            g.drawString(font, "→", 108, 19, 0xFF795B34, false);
            for (int i = 0; i < p.notes().size(); i++) {
                // Notes stack 12 pixels apart starting at y 45, so lines start at 45 and 57 and a
                // third would start at 69, below the 68-pixel background.
                g.drawString(font, p.notes().get(i), 5, 45 + i * 12, 0xFF45392C, false);
            }
        }
    }
}
