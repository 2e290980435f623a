/*
 * A smaller smoke built on CigarItem, with a shorter burn, different tip geometry and buffs, and
 * stacks of up to 20. Using a stack first splits off the extras, so the cigar logic lights and
 * flags a single cigarette and the rest returns to the inventory.
 */
package com.dratavia;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CigaretteItem extends CigarItem {
    /**
     * 3600 ticks, which is three minutes at 20 ticks a second.
     */
    public static final int CIGARETTE_BURN_TICKS = 3600;

    public CigaretteItem() {
        super(new Item.Properties().stacksTo(20));
    }

    @Override
    public int burnTicks() {
        return CIGARETTE_BURN_TICKS;
    }

    @Override
    protected double tipStart() {
        return 7.5;
    }

    @Override
    protected double tipStep() {
        // Over its three stages (0 to 2) the tip moves from 7.5 to 9.0 units.
        return 0.75;
    }

    @Override
    protected void puffBuff(LivingEntity smoker, float scale, int bonus) {
        buff(smoker, MobEffects.DIG_SPEED, 30, scale, bonus);
        buff(smoker, MobEffects.MOVEMENT_SPEED, 30, scale, 0);
    }

    @Override
    protected String buffText() {
        return "Each puff: Haste I + Speed I (0:30)";
    }

    public int getMaxStackSize(ItemStack stack) {
        // A lit or mouth-held cigarette stacks to one, so its burn data stays on a single item.
        return lit(stack) || inMouth(stack) ? 1 : 20;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ItemStack spare = ItemStack.EMPTY;
        // Only the server splits the stack. On the client the stack passes through unchanged.
        if (!level.isClientSide && stack.getCount() > 1) {
            spare = stack.copyWithCount(stack.getCount() - 1);
            stack.setCount(1);
        }
        InteractionResultHolder<ItemStack> result = super.use(level, player, hand);
        // The extras are returned after super.use, so they stay unlit. They are dropped if the
        // inventory is full.
        if (!spare.isEmpty() && !player.getInventory().add(spare)) player.drop(spare, false);
        return result;
    }
}
