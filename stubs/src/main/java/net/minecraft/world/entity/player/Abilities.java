// Stand-in for Minecraft's Abilities: only the members dratavia calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: blocks and items are not used up. */
    public boolean instabuild;
}
