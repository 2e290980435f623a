// Stand-in for Minecraft's KeyMapping: only the members dratavia calls, and the state a key press sets.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }
}
