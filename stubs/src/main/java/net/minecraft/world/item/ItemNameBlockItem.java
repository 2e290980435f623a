// Stand-in for Minecraft's ItemNameBlockItem: only the members dratavia calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** A block item named as an item (seeds planting a crop). */
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public String getDescriptionId() {
        return itemDescriptionId();
    }
}
