/*
 * Loads the mod's JEI plugin once through PluginLoader.load and checks what it registered, reading
 * the lists and maps of the shared Registrations after every registration phase has run. The
 * @BeforeAll method fills the static jei field, so all tests read the same registrations.
 * barrelRecipeTransfer also builds its own fake player, barrel and menu to check the handler's
 * slot ranges against a real BarrelMenu. Counts, titles and slot ranges are compared with fixed
 * values, so adding a recipe, category or catalyst means updating the matching number here.
 */
package com.dratavia.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.dratavia.BarrelEntity;
import com.dratavia.BarrelMenu;
import com.dratavia.Dratavia;
import com.mojang.authlib.GameProfile;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.load.PluginLoader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JEI plugin as JEI loads it: categories, recipes, info pages, catalysts and the barrel's recipe transfer. */
class DrataviaJeiTest {
    /**
     * Filled once before any test runs and shared by all of them. The tests only read it, so their
     * order does not matter.
     */
    private static PluginLoader.Registrations jei;

    @BeforeAll
    static void load() {
        jei = PluginLoader.load();
    }

    /**
     * Recipes registered for a type, in registration order. A type with none gives an empty list
     * rather than null, so its size reads 0.
     */
    private static List<?> recipes(RecipeType<?> type) {
        return jei.recipes.getOrDefault(type, List.of());
    }

    /**
     * Joins the text of every info page registered for any ItemStack of the stack's item, with no
     * separator and ignoring count. An item with no info gives "", so a startsWith check on it
     * fails rather than throws.
     */
    private static String pages(ItemStack stack) {
        return jei.info.stream().filter(i -> i.ingredient() instanceof ItemStack s && s.is(stack.getItem()))
                .flatMap(i -> i.pages().stream()).map(Component::getString).reduce("", String::concat);
    }

    @Test
    void fiveCategoriesWithTheirRecipes() {
        assertEquals(1, jei.plugins.size());
        List<RecipeType<?>> types = List.of(DrataviaJei.CRUSHING, DrataviaJei.FERMENTING, DrataviaJei.GROWING,
                DrataviaJei.MASHING, DrataviaJei.DISTILLING);
        // The order is checked too: categories is an ArrayList filled by addRecipeCategories, so
        // its order is the plugin's registration order.
        assertEquals(types, jei.categories.stream().map(IRecipeCategory::getRecipeType).toList());
        assertEquals(List.of("Grape Crushing", "Fermentation", "Growing & Harvesting", "Brewing Wort", "Distillation"),
                jei.categories.stream().map(c -> c.getTitle().getString()).toList());
        // Only the first category's background width is pinned, at 174.
        assertEquals(174, jei.categories.get(0).getBackground().getWidth());
        // Every recipe goes to a registered category.
        assertEquals(types, List.copyOf(jei.recipes.keySet()));
        // The keySet check above also fixes an order. recipes is a LinkedHashMap, so its keys
        // follow each type's first addRecipes call, and that order must match the category order.
        assertEquals(4, recipes(DrataviaJei.CRUSHING).size());    // one per grape
        assertEquals(11, recipes(DrataviaJei.FERMENTING).size()); // 4 grape wines, mead, champagne, 4 beers, sour mash
        assertEquals(7, recipes(DrataviaJei.GROWING).size());     // 4 grapes, barley, hops, tobacco
        assertEquals(4, recipes(DrataviaJei.MASHING).size());     // one per beer
        assertEquals(6, recipes(DrataviaJei.DISTILLING).size());  // 4 spirits, brandy, moonshine
        // Relies on the grenache recipe being added first among the crushing recipes: it takes a
        // stack of 16 and gives grenache must.
        DrataviaJei.Process crush = (DrataviaJei.Process) recipes(DrataviaJei.CRUSHING).get(0);
        assertEquals(16, crush.inputs().get(0).getCount());
        assertTrue(crush.outputs().get(0).is(Dratavia.MUST.get("grenache").get()));
        assertTrue(jei.catalysts.get(DrataviaJei.FERMENTING).get(0).is(Dratavia.BARREL.get().asItem()));
        assertTrue(jei.catalysts.get(DrataviaJei.MASHING).get(0).is(Dratavia.KETTLE.get().asItem()));
        // Distilling has exactly two catalysts, while crushing has one per entry in TUBS.
        assertEquals(2, jei.catalysts.get(DrataviaJei.DISTILLING).size());
        assertEquals(Dratavia.TUBS.size(), jei.catalysts.get(DrataviaJei.CRUSHING).size());
        List<ItemStack> growing = jei.catalysts.get(DrataviaJei.GROWING);
        // Growing lists one catalyst per trellis plus one more, and that extra one must be
        // farmland at the end, picked out by index size()-1.
        assertEquals(Dratavia.TRELLISES.size() + 1, growing.size());
        assertTrue(growing.get(growing.size() - 1).is(Items.FARMLAND));
    }

    @Test
    void infoPages() {
        // Each check pins only a prefix or a substring of the joined pages, so the rest of the
        // wording can change without breaking these tests.
        assertTrue(pages(new ItemStack(Dratavia.TRANSFER_PUMP.get())).startsWith("Input behind"));
        for (var rack : Dratavia.RACKS.values()) assertTrue(pages(new ItemStack(rack.get())).startsWith("Stores 9 drinks"));
        for (var drink : Dratavia.WINE.values()) assertTrue(pages(new ItemStack(drink.get())).contains("% ABV"));
        for (var plant : Dratavia.WILD.values()) {
            String text = pages(new ItemStack(plant.get()));
            assertTrue(text.startsWith("Wild plant: find in "));
            // A null value joined into the page text would show up as the word null; this catches
            // it for every wild plant.
            assertFalse(text.contains("null"));
        }
        // Only mint is checked for regrowth text.
        assertTrue(pages(new ItemStack(Dratavia.WILD.get("mint").get())).contains("grows back"));
    }

    @Test
    void barrelRecipeTransfer() {
        assertEquals(1, jei.transferHandlers.size());
        PluginLoader.TransferHandler t = jei.transferHandlers.get(0);
        assertSame(BarrelMenu.class, t.menuClass());
        assertSame(Dratavia.BARREL_MENU.get(), t.menuType());
        assertEquals(DrataviaJei.FERMENTING, t.recipeType());

        // A real menu over a fresh barrel and the fake player's inventory, so slot rules come from
        // BarrelMenu itself and not from the handler record.
        FakePlayer player = new FakePlayer(new ServerLevel(0), new GameProfile(UUID.randomUUID(), "jei"));
        BarrelEntity barrel = new BarrelEntity(BlockPos.ZERO, Dratavia.BARREL.get().defaultBlockState());
        BarrelMenu menu = new BarrelMenu(0, player.getInventory(), barrel, new SimpleContainerData(4));
        // Recipe slots 0-2 are the barrel's must, yeast and bottle slots, in the order of each fermenting recipe's inputs.
        assertEquals(List.of(0, 3), List.of(t.recipeSlotStart(), t.recipeSlotCount()));
        for (Object recipe : recipes(DrataviaJei.FERMENTING)) {
            List<ItemStack> inputs = ((DrataviaJei.Process) recipe).inputs();
            // For each fermenting recipe, input i must be accepted by menu slot i and then appear
            // in barrel slot i. The copy leaves the registered recipe stacks untouched, and each
            // recipe overwrites the stacks the previous one placed.
            for (int i = 0; i < t.recipeSlotCount(); i++) {
                Slot slot = menu.slots.get(t.recipeSlotStart() + i);
                assertTrue(slot.mayPlace(inputs.get(i)));
                slot.set(inputs.get(i).copy());
                assertTrue(barrel.getItem(i).is(inputs.get(i).getItem()));
            }
            // Slot 3, the barrel's output, is left out of the transfer and takes none of them.
            for (ItemStack input : inputs) assertFalse(menu.slots.get(3).mayPlace(input));
        }
        // The 36 player slots follow from index 4 to the menu's end.
        assertEquals(List.of(4, 36), List.of(t.inventorySlotStart(), t.inventorySlotCount()));
        // The inventory range must end exactly at the menu's last slot, so no slot lies beyond it.
        assertEquals(t.inventorySlotStart() + t.inventorySlotCount(), menu.slots.size());
        // Fills inventory slots 0-35 with 1 to 36 coal. Finding the counts 1 through 36 across
        // menu slots 4 to the end shows each inventory slot appears once in that range, in
        // whatever order.
        for (int k = 0; k < 36; k++) player.getInventory().items.set(k, new ItemStack(Items.COAL, k + 1));
        assertEquals(IntStream.rangeClosed(1, 36).boxed().collect(Collectors.toSet()),
                menu.slots.subList(t.inventorySlotStart(), menu.slots.size()).stream().map(s -> s.getItem().getCount()).collect(Collectors.toSet()));
        // The barrel screen's click area opens the same recipes.
        assertEquals(List.of(DrataviaJei.FERMENTING), jei.clickAreas.get(0).recipeTypes());
    }

    @Test
    void retiredItemsHiddenAtRuntime() {
        // Maps each hidden ingredient to its registry path; the cast assumes every hidden
        // ingredient is an ItemStack.
        List<String> hidden = jei.hidden.stream().map(o -> BuiltInRegistries.ITEM.getKey(((ItemStack) o).getItem()).getPath()).toList();
        assertTrue(hidden.contains("raw_pale_lager_wort"));
        assertTrue(hidden.contains("fermented_tequila_wash"));
        // The two mash items must stay visible even though the other checked retired items are
        // hidden.
        assertFalse(hidden.contains("sweet_mash"));
        assertFalse(hidden.contains("sour_mash"));
    }
}
