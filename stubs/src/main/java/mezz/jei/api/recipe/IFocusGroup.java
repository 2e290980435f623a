// Stand-in for JEI's IFocusGroup: only the members dratavia calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
