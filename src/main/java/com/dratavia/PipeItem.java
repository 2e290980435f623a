package com.dratavia;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** The pipe: packed with tobacco held in the other hand, it smokes in puffs
 * that grant regeneration and luck. The pipe survives the smoke and is
 * simply empty afterwards. */
public class PipeItem extends CigarItem {
    /**
     * 7200 ticks is 6 minutes at 20 ticks per second.
     */
    public static final int PIPE_BURN_TICKS = 7200;
    public static final double BOWL_TOP = 0.25;

    public PipeItem() {
        super(new Item.Properties().stacksTo(1));
    }

    public static boolean packed(ItemStack stack) {
        return ItemData.get(stack).getBoolean("Packed");
    }

    public static void pack(ItemStack pipe) {
        ItemData.update(pipe, tag -> tag.putBoolean("Packed", true));
    }

    public static boolean isTobacco(ItemStack stack) {
        return stack.is(Dratavia.TOBACCO_LEAF.get()) || stack.is(Dratavia.DRIED_TOBACCO.get());
    }

    @Override
    public int burnTicks() {
        return PIPE_BURN_TICKS;
    }

    @Override
    protected double tipStart() {
        return 5.4;
    }

    @Override
    protected double tipStep() {
        return 0;
    }

    @Override
    protected double tipHeight() {
        return 0.25;
    }

    /** The smoked-out pipe is simply empty again — the bowl can be packed anew. */
    @Override
    public ItemStack afterBurn(ItemStack stack) {
        // A fresh stack carries no data, so the Packed flag is gone and the bowl must be packed
        // again.
        return new ItemStack(this);
    }

    /** A pipe smokes only once packed: tobacco held in either hand is used up
     * to pack the bowl — creative keeps the leaf. */
    @Override
    protected boolean ready(ItemStack pipe, Player player) {
        if (packed(pipe)) return true;
        // Hands are checked main first, then off; the first tobacco found is used. The pipe itself
        // is never tobacco, so scanning both hands is harmless.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack other = player.getItemInHand(hand);
            if (isTobacco(other)) {
                // Only the server consumes leaf and sets Packed. The client still returns true so
                // both sides agree on the outcome.
                if (!player.level().isClientSide) {
                    // instabuild is creative mode, where the leaf is kept.
                    if (!player.getAbilities().instabuild) other.shrink(1);
                    pack(pipe);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.COMPOSTER_FILL, SoundSource.PLAYERS, 0.5f, 1.4f);
                }
                return true;
            }
        }
        if (!player.level().isClientSide) {
            // The message is shown on the action bar, not in chat.
            player.displayClientMessage(Component.literal("Pack the pipe first: hold tobacco leaf in your other hand"),
                    true);
        }
        return false;
    }

    @Override
    protected void puffBuff(LivingEntity smoker, float scale, int bonus) {
        // Luck never receives the bonus. The 10 and 60 durations must stay in step with buffText.
        buff(smoker, MobEffects.REGENERATION, 10, scale, bonus);
        buff(smoker, MobEffects.LUCK, 60, scale, 0);
    }

    @Override
    protected String buffText() {
        return "Each puff: Regeneration I (0:10) + Luck (1:00)";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> text, TooltipFlag flags) {
        // Lit takes precedence over Packed, and Packed over Empty.
        text.add(Component.literal(lit(stack) ? "Lit"
                : packed(stack) ? "Packed" : "Empty · pack with pipe tobacco").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, level, text, flags);
    }
}
