package com.dratavia;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The Cocktail Shaker: a single tool that stays in the crafting grid after use. Right-clicking a block with it places
 * bottles via {@link PlacedBottleBlock}.
 */
public class CocktailShakerItem extends Item {
    public CocktailShakerItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return true;
    }

    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        // The shaker is its own remainder, so one copy goes back to the grid after every craft. It
        // stacks to one, so the count is always one.
        return stack.copyWithCount(1);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return PlacedBottleBlock.place(context);
    }
}
