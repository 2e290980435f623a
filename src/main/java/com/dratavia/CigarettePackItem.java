/*
 * A pack that stores up to 20 cigarettes as a number in its custom data rather than as items. A
 * pack with no count key reads as full, so a new pack holds 20. Cigarettes come out through use or
 * a secondary inventory click. They go back in only when unlit and not in the mouth. Every path
 * reads and writes through count and setCount, which clamp to 0..20, and use on a block is handed
 * to PlacedBottleBlock.place.
 */
package com.dratavia;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class CigarettePackItem extends Item {
    public static final int SIZE = 20;
    private static final String KEY = "Cigarettes";

    public CigarettePackItem() {
        super(new Item.Properties().stacksTo(1));
    }

    public static int count(ItemStack pack) {
        CompoundTag tag = ItemData.get(pack);
        // A missing key means full, and stored values outside 0..20 are clamped.
        return tag.contains(KEY) ? Math.max(0, Math.min(SIZE, tag.getInt(KEY))) : SIZE;
    }

    public static void setCount(ItemStack pack, int count) {
        // Clamped before storing, so adding to a full pack stays at 20.
        ItemData.update(pack, tag -> tag.putInt(KEY, Math.max(0, Math.min(SIZE, count))));
    }

    /** An unlit cigarette that is not in the mouth, so it may go back in the pack. */
    private static boolean fresh(ItemStack stack) {
        return stack.getItem() instanceof CigaretteItem && !CigarItem.lit(stack) && !CigarItem.inMouth(stack);
    }

    public static ItemStack takeOne(ItemStack pack) {
        // The count drops before the cigarette is made. An empty pack returns EMPTY and stays at
        // 0, and each cigarette comes out as a plain, unaged stack.
        int count = count(pack);
        if (count <= 0) return ItemStack.EMPTY;
        setCount(pack, count - 1);
        return new ItemStack(Dratavia.CIGARETTE.get());
    }

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return PlacedBottleBlock.place(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack pack = player.getItemInHand(hand);
        if (count(pack) <= 0) {
            if (!level.isClientSide) {
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("The pack is empty"), true);
            }
            return InteractionResultHolder.fail(pack);
        }
        if (!level.isClientSide) {
            ItemStack cigarette = takeOne(pack);
            // If the inventory is full, the cigarette is dropped at the player.
            if (!player.getInventory().add(cigarette)) player.drop(cigarette, false);
            level.playSound(null, player.blockPosition(), SoundEvents.BUNDLE_REMOVE_ONE,
                    SoundSource.PLAYERS, 0.6F, 1.35F);
        }
        return InteractionResultHolder.sidedSuccess(pack, level.isClientSide);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack pack, Slot slot, ClickAction action, Player player) {
        // Only right-clicks are handled here. Other clicks fall back to default handling.
        if (action != ClickAction.SECONDARY) return false;
        ItemStack other = slot.getItem();
        if (other.isEmpty()) {
            // Dropping one cigarette into an empty slot happens only if the slot accepts
            // cigarettes.
            if (count(pack) > 0 && slot.mayPlace(new ItemStack(Dratavia.CIGARETTE.get()))) {
                ItemStack left = slot.safeInsert(takeOne(pack));
                // Whatever the slot refused is added back to the pack's count.
                if (!left.isEmpty()) setCount(pack, count(pack) + left.getCount());
                player.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.6F, 1.35F);
            }
            // Returns true even when nothing moved, so the click is consumed either way.
            return true;
        }
        // A fresh cigarette in the clicked slot is pulled in one at a time. A full pack leaves it
        // there.
        if (fresh(other) && count(pack) < SIZE) {
            other.shrink(1);
            setCount(pack, count(pack) + 1);
            player.playSound(SoundEvents.BUNDLE_INSERT, 0.6F, 1.35F);
            return true;
        }
        return false;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack pack, ItemStack carried, Slot slot, ClickAction action,
                                            Player player, SlotAccess access) {
        // Here the pack sits in the slot and the cursor stack is clicked onto it. A slot the
        // player may not modify gets default handling.
        if (action != ClickAction.SECONDARY || !slot.allowModification(player)) return false;
        if (carried.isEmpty()) {
            if (count(pack) > 0) {
                // An empty cursor receives one cigarette.
                access.set(takeOne(pack));
                player.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.6F, 1.35F);
            }
            return true;
        }
        // A fresh carried cigarette goes in one at a time, until the pack is full.
        if (fresh(carried) && count(pack) < SIZE) {
            carried.shrink(1);
            setCount(pack, count(pack) + 1);
            player.playSound(SoundEvents.BUNDLE_INSERT, 0.6F, 1.35F);
            return true;
        }
        return false;
    }

    @Override
    public boolean isBarVisible(ItemStack pack) {
        // The bar shows once any cigarette is gone. Ten of 20 gives a width of round(6.5) = 7.
        return count(pack) < SIZE;
    }

    @Override
    public int getBarWidth(ItemStack pack) {
        return Math.round(13.0F * count(pack) / SIZE);
    }

    @Override
    public int getBarColor(ItemStack pack) {
        return 0xE8E0CC;
    }

    @Override
    public void appendHoverText(ItemStack pack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(count(pack) + "/" + SIZE + " cigarettes")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.literal("Use: take one out · Sneak-use on a surface: set it down")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Inventory right-click: take out / put back")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
