// Stand-in for JEI's IRecipeSlotsView: only the members dratavia calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
