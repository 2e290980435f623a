// Stand-in for JEI's plugin loading: the host's part of starting dratavia's JEI plugin, and no more. It loads the mod
// as the client does, creates each @JeiPlugin class, calls its registration methods in JEI's order with registrations
// that keep what they are given, then starts the runtime. `main` prints what the plugin registered.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class PluginLoader {
    private PluginLoader() {}

    /** A drawable keeps its size; drawing is the renderer's part. */
    public record Drawable(int width, int height) implements IDrawable {
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
    }

    public record Info(Object ingredient, List<Component> pages) {}

    public record TransferHandler(Class<?> menuClass, MenuType<?> menuType, RecipeType<?> recipeType,
                                  int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {}

    public record ClickArea(Class<?> screenClass, int x, int y, int width, int height, List<RecipeType<?>> recipeTypes) {}

    /** Every registration JEI hands a plugin, keeping what it is given, and the runtime started afterwards. */
    public static final class Registrations implements IRecipeCategoryRegistration, IRecipeRegistration,
            IRecipeTransferRegistration, IRecipeCatalystRegistration, IGuiHandlerRegistration, IJeiHelpers, IGuiHelper,
            IJeiRuntime, IIngredientManager {
        public final List<IModPlugin> plugins = new ArrayList<>();
        public final List<IRecipeCategory<?>> categories = new ArrayList<>();
        public final Map<RecipeType<?>, List<?>> recipes = new LinkedHashMap<>();
        public final List<Info> info = new ArrayList<>();
        public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
        public final List<TransferHandler> transferHandlers = new ArrayList<>();
        public final List<ClickArea> clickAreas = new ArrayList<>();
        public final List<Object> hidden = new ArrayList<>();

        /**
         * Unlike JEI, which hands out separate registration, helper and runtime objects, this one
         * Registrations instance plays every role. Every call therefore lands in the public lists
         * and maps above.
         */
        @Override public IJeiHelpers getJeiHelpers() { return this; }
        @Override public IGuiHelper getGuiHelper() { return this; }
        @Override public IDrawable createBlankDrawable(int width, int height) { return new Drawable(width, height); }
        @Override public IDrawable getSlotDrawable() { return new Drawable(18, 18); }
        @Override public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) { return new Drawable(16, 16); }
        @Override public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) { categories.addAll(List.of(recipeCategories)); }

        @Override
        public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
            @SuppressWarnings("unchecked") List<T> kept = (List<T>) recipes.computeIfAbsent(recipeType, t -> new ArrayList<T>());
            kept.addAll(list);
        }

        @Override
        public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
            info.add(new Info(ingredient, List.of(descriptionComponents)));
        }

        @Override
        public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
            for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
        }

        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass, MenuType<C> menuType,
                RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
            transferHandlers.add(new TransferHandler(containerClass, menuType, recipeType, recipeSlotStart, recipeSlotCount,
                    inventorySlotStart, inventorySlotCount));
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addRecipeClickArea(Class<? extends T> guiContainerClass, int xPos, int yPos,
                int width, int height, RecipeType<?>... recipeTypes) {
            clickAreas.add(new ClickArea(guiContainerClass, xPos, yPos, width, height, List.of(recipeTypes)));
        }

        @Override public IIngredientManager getIngredientManager() { return this; }
        /**
         * JEI removes these from its ingredient list; here they are only recorded in hidden.
         */
        @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) { hidden.addAll(ingredients); }
    }

    /** Loads the mod on the client side, then runs every @JeiPlugin through JEI's registration phases in order. */
    public static Registrations load() {
        ModLoader.load(Dist.CLIENT);
        Registrations r = new Registrations();
        try {
            for (Class<?> c : ModLoader.modClasses())
                if (c.isAnnotationPresent(JeiPlugin.class)) r.plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalStateException("Creating the JEI plugins failed", e);
        }
        // JEI also runs other phases, such as subtype and ingredient registration, around these.
        // Only the phases this IModPlugin declares are called here, each for all plugins before
        // the next phase starts.
        r.plugins.forEach(p -> p.registerCategories(r));
        r.plugins.forEach(p -> p.registerRecipes(r));
        r.plugins.forEach(p -> p.registerRecipeTransferHandlers(r));
        r.plugins.forEach(p -> p.registerRecipeCatalysts(r));
        r.plugins.forEach(p -> p.registerGuiHandlers(r));
        r.plugins.forEach(p -> p.onRuntimeAvailable(r));
        return r;
    }

    private static String name(Object ingredient) {
        return ingredient instanceof ItemStack s ? BuiltInRegistries.ITEM.getKey(s.getItem()) + (s.getCount() > 1 ? " x" + s.getCount() : "")
                : String.valueOf(ingredient);
    }

    public static void main(String[] args) {
        Registrations r = load();
        for (IModPlugin p : r.plugins) System.out.println("plugin " + p.getPluginUid());
        for (IRecipeCategory<?> c : r.categories) {
            RecipeType<?> type = c.getRecipeType();
            System.out.println("category " + type + " \"" + c.getTitle().getString() + "\" " + c.getBackground().getWidth() + "x"
                    + c.getBackground().getHeight() + ": " + r.recipes.getOrDefault(type, List.of()).size() + " recipes; catalysts "
                    + r.catalysts.getOrDefault(type, List.of()).stream().map(PluginLoader::name).toList());
        }
        for (TransferHandler t : r.transferHandlers)
            System.out.println("transfer " + t.menuClass().getSimpleName() + " -> " + t.recipeType() + ": recipe slots " + t.recipeSlotStart()
                    + "-" + (t.recipeSlotStart() + t.recipeSlotCount() - 1) + ", inventory slots " + t.inventorySlotStart() + "-"
                    + (t.inventorySlotStart() + t.inventorySlotCount() - 1));
        for (ClickArea a : r.clickAreas)
            System.out.println("click area " + a.screenClass().getSimpleName() + " (" + a.x() + ", " + a.y() + ", " + a.width() + "x"
                    + a.height() + ") -> " + a.recipeTypes());
        System.out.println("hidden at runtime: " + r.hidden.stream().map(PluginLoader::name).toList());
        System.out.println("info pages: " + r.info.size());
        for (Info i : r.info)
            System.out.println("  " + name(i.ingredient()) + ": " + i.pages().stream().map(Component::getString).toList());
    }
}
