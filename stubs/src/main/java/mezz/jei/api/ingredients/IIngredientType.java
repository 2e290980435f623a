// Stand-in for JEI's IIngredientType: the type VanillaTypes.ITEM_STACK has in the members dratavia calls.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
