// Stand-in for Minecraft's ClickAction: only the members dratavia calls.
package net.minecraft.world.inventory;

public enum ClickAction {
    PRIMARY, SECONDARY
}
