// Stand-in for JEI's RecipeIngredientRole: only the members dratavia calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT
}
