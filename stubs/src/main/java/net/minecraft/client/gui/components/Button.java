// Stand-in for Minecraft's Button: only the members dratavia calls, and the click that presses it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * A press here plays no click sound, unlike Minecraft's widget, which plays one before onPress;
 * the active, visible, left-button and bounds checks match.
 */
public class Button {
    public boolean active = true, visible = true;
    private final int x, y, width, height;
    private final OnPress onPress;
    private Component message;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public void onPress() { onPress.onPress(this); }

    /** A left click inside an active, visible button presses it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0
                || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onPress();
        return true;
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() { return new Button(x, y, width, height, message, onPress); }
    }
}
