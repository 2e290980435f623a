package com.dratavia;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Glassware that can be set down as a block.
 */
public class BarwareItem extends Item {
    public BarwareItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Right-clicking a block places the glass as a PlacedBottleBlock, and that placement's
        // result is returned unchanged.
        return PlacedBottleBlock.place(ctx);
    }
}
