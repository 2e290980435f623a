// Stand-in for Minecraft's ContainerData: only the members dratavia calls.
package net.minecraft.world.inventory;

/** A menu's numbered int values, such as progress bars. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
