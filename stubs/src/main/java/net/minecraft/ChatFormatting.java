// Stand-in for Minecraft's ChatFormatting: only the members dratavia calls.
package net.minecraft;

public enum ChatFormatting {
    AQUA, BLUE, DARK_GRAY, GOLD, GRAY, GREEN, RED, BOLD, ITALIC
}
