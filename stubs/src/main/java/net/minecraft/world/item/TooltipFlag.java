// Stand-in for Minecraft's TooltipFlag: only the members dratavia calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    enum Default implements TooltipFlag {
        NORMAL, ADVANCED
    }
}
