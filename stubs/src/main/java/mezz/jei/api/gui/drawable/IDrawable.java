// Stand-in for JEI's IDrawable: a drawable keeps its size; drawing is the renderer's part.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
