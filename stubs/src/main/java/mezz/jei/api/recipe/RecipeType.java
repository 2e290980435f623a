// Stand-in for JEI's RecipeType: only the members dratavia calls.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/** Ties a category to its recipes by id and recipe class. */
public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String nameSpace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(nameSpace, path), recipeClass);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecipeType<?> t && t.uid.equals(uid) && t.recipeClass == recipeClass;
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return uid.toString();
    }
}
