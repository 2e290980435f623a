// Stand-in for Minecraft's Potion: only the members dratavia calls.
package net.minecraft.world.item.alchemy;

/** A potion kind, known by its name. */
public class Potion {
    final String name;

    public Potion(String name) {
        this.name = name;
    }
}
