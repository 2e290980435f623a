// Stand-in for Minecraft's Screen: only the members dratavia calls, with the layout, the widgets
// and the mouse and key handling that run them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's Screen, render here draws only the background, never the widgets; widgets are
 * Buttons only, clicks set no focus or dragging, and Escape always closes, with no
 * shouldCloseOnEsc check or Tab navigation.
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    /** Lays the screen out at this size, rebuilding its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {}

    public void tick() {}

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    protected <T extends Button> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(Button widget) { widgets.remove(widget); }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Button widget : List.copyOf(widgets))
            if (widget.mouseClicked(mouseX, mouseY, button)) return true;
        return false;
    }

    /** Escape (256) closes the screen. */
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key != 256) return false;
        onClose();
        return true;
    }

    public void onClose() { minecraft.setScreen(null); }

    public void removed() {}

    public boolean isPauseScreen() { return true; }
}
