/*
 * A drinkable cocktail that hands back its empty glass. Use starts a 32-tick drink. On finishing,
 * the server applies DrinkBenefits for a non-empty kind and then refreshes them. It passes
 * strength to AlcoholSystem for server players, while other entities just get the Drunk effect.
 * One drink is then consumed unless the player is in creative. Use on a block goes to
 * PlacedBottleBlock.place, and subclasses may vary strength and kind per stack.
 */
package com.dratavia;

import com.dratavia.client.DrinkAnimation;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class CocktailItem extends Item {
    public enum Vessel { MARTINI, ROCKS, HIGHBALL, MARGARITA }

    private final float strength;
    /**
     * The supplier is resolved only when a drink is finished, so the glass item need not exist
     * when this one is built.
     */
    private final java.util.function.Supplier<Item> glass;
    private final Vessel vessel;
    private final String recipe;

    public CocktailItem(float strength, java.util.function.Supplier<Item> glass, Vessel vessel, String recipe) {
        super(new Item.Properties().stacksTo(16));
        this.strength = strength;
        this.glass = glass;
        this.vessel = vessel;
        this.recipe = recipe;
    }

    public Vessel vessel() {
        return vessel;
    }

    /** Alcohol strength of this drink; subclasses may read it from the stack. */
    public float strength(ItemStack stack) {
        return strength;
    }

    protected String kind(ItemStack stack) {
        // An empty kind skips DrinkBenefits.apply, but refresh still runs.
        return "";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(DrinkAnimation.INSTANCE);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        return PlacedBottleBlock.place(context);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // All effects and consumption happen on the server. The client returns the stack as is.
        if (level.isClientSide) return stack;

        if (entity instanceof Player player) {
            if (!kind(stack).isEmpty()) DrinkBenefits.apply(player, kind(stack));
            DrinkBenefits.refresh(player);
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            AlcoholSystem.drink(serverPlayer, strength(stack));
        } else {
            // A non-player drinker gets Drunk for 30 * 60 = 1800 ticks, which is ninety seconds.
            entity.addEffect(new MobEffectInstance(Dratavia.DRUNK, 30 * 60));
        }

        // Creative players keep the drink and get no glass back.
        if (entity instanceof Player player && !player.getAbilities().instabuild) {
            stack.shrink(1);
            ItemStack empty = new ItemStack(glass.get());
            // On the last drink the glass replaces the stack in hand. Otherwise it goes into the
            // inventory, or is dropped if that is full.
            if (stack.isEmpty()) return empty;
            if (!player.getInventory().add(empty)) player.drop(empty, false);
        }

        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(Component.literal(recipe).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Served over ice · refreshing").withStyle(ChatFormatting.AQUA));
    }
}
