// Stand-in for Minecraft's ItemLike: only the members dratavia calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: an item, or a block through its block item. */
public interface ItemLike {
    Item asItem();
}
