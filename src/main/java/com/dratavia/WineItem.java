/*
 * A drinkable bottle whose state lives in WineData, plus DRAUGHT and CHILLED flags in the same
 * custom data. Right-click starts a 32-tick drink; finishUsingItem then migrates the entry through
 * WineData.initialize, applies DrinkBenefits and alcohol, and, outside creative, takes one
 * serving, leaving an empty container after the last. inventoryTick rewrites out-of-date entries
 * on the server and lets the chill wear off at random. Name, durability bar, stack size and
 * tooltip are derived from the serving count and age.
 */
package com.dratavia;

import com.dratavia.client.DrinkAnimation;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class WineItem extends Item {
    public static final String DRAUGHT = "Draught";
    public static final String CHILLED = "Chilled";
    public static final int CHILL_TICKS = 20 * 300;

    public WineItem() { super(new Item.Properties().stacksTo(64)); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return PlacedBottleBlock.place(context);
    }

    /** Supplies the custom first-person drinking animation. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(DrinkAnimation.INSTANCE);
    }

    /** Whether the drink carries the chilled flag. */
    public static boolean chilled(ItemStack stack, Level level) {
        // Reads only the stack's custom data, which is why the tooltip can pass a null level.
        return ItemData.get(stack).getBoolean(CHILLED);
    }

    /** Marks the drink as chilled. */
    public static void chill(ItemStack stack, Level level) {
        ItemData.update(stack, tag -> tag.putBoolean(CHILLED, true));
    }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }
    @Override public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Partly drunk bottles don't stack.
        return WineData.servingsRemaining(stack) < WineData.SERVINGS_PER_BOTTLE ? 1 : 64;
    }

    // The durability bar shows the servings left in a partly drunk bottle.
    @Override public boolean isBarVisible(ItemStack stack) {
        return WineData.servingsRemaining(stack) < WineData.SERVINGS_PER_BOTTLE;
    }
    @Override public int getBarWidth(ItemStack stack) {
        // Maps servings onto the 13-pixel bar: 4 servings gives round(5.2) = 5.
        return Math.round(13.0f * WineData.servingsRemaining(stack) / WineData.SERVINGS_PER_BOTTLE);
    }
    @Override public int getBarColor(ItemStack stack) { return 0xA85A79; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only starts the use timer; the drink takes effect when finishUsingItem runs after
        // getUseDuration ticks.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public Component getName(ItemStack stack) {
        Component name = super.getName(stack);
        // Only a stored AgeDays counts, so a Tick-stamped entry gets no prefix until initialize
        // converts it; 5 days of whiskey reads "5-Year " and 12 days of merlot "Mature ".
        long aged = WineData.get(stack).getLong("AgeDays");
        String variety = WineData.variety(stack);
        // Ageing spirits show their age in years; ageing wines show a maturity word.
        if (aged >= 1 && WineData.SPIRITS_THAT_AGE.contains(variety)) {
            return Component.literal(aged + "-Year ").append(name);
        }
        if (aged >= 3 && WineData.WINES_THAT_AGE.contains(variety)) {
            return Component.literal(WineData.maturity(aged) + " ").append(name);
        }
        return name;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (level.isClientSide) return stack;
        // Migrating first makes the age and ABV below come from the current entry; from here a
        // Tick-based age is frozen as AgeDays.
        WineData.initialize(stack, level, UUID.randomUUID());
        String variety = WineData.variety(stack);
        if (entity instanceof Player player) {
            // Benefits depend on the variety and the drink's age.
            DrinkBenefits.apply(player, variety, WineData.ageDays(stack, level.getGameTime()));
            if (chilled(stack, level)) {
                DrinkBenefits.refresh(player);
            }
        }
        // Players build up alcohol; other entities just get the drunk effect.
        if (entity instanceof ServerPlayer sp) {
            // ABV is scaled down tenfold, so a 40% spirit adds 4.0 and a 4.5% lager 0.45; entities
            // other than a ServerPlayer get 1800 ticks of DRUNK at level 0 instead.
            AlcoholSystem.drink(sp, WineData.alcohol(stack) / 10.0f);
        } else {
            entity.addEffect(new MobEffectInstance(Dratavia.DRUNK, 30 * 60, 0));
        }

        if (entity instanceof Player player && !player.getAbilities().instabuild) {
            // A shared bottle pours one serving at a time; the rest of the stack is handed back.
            ItemStack returned = ItemStack.EMPTY;
            // Holding 3 full bottles, 2 are split off as returned and the one left drops to 9
            // servings; being partly drunk it cannot stack, so the others must leave the hand and
            // go to the inventory, or drop when it is full.
            if (stack.getCount() > 1) {
                returned = stack.copyWithCount(stack.getCount() - 1);
                stack.setCount(1);
            }
            int servings = WineData.servingsRemaining(stack);
            if (servings > 1) {
                WineData.setServingsRemaining(stack, servings - 1);
                if (!returned.isEmpty() && !player.getInventory().add(returned)) player.drop(returned, false);
                return stack;
            }
            // The last serving gone, the bottle gone with it — and a draught turns back into the Beer Mug.
            boolean draught = ItemData.get(stack).getBoolean(DRAUGHT);
            stack.shrink(1);
            ItemStack leftover = new ItemStack(draught ? Dratavia.BEER_MUG.get() : Items.GLASS_BOTTLE);
            // The empty container takes the hand slot before the returned bottles are added, so
            // they land elsewhere in the inventory.
            player.setItemInHand(entity.getUsedItemHand(), leftover);
            if (!returned.isEmpty() && !player.getInventory().add(returned)) player.drop(returned, false);
            if (stack.isEmpty()) return leftover;
            if (!player.getInventory().add(leftover)) player.drop(leftover, false);
        }
        return stack;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        CompoundTag existing = WineData.get(stack);
        // The exact negation of initialize's early-return test, so initialize runs only when it
        // will rewrite; a stack with no drink data reads as version 0 and gets a fresh entry on
        // its first server tick.
        if (!level.isClientSide && ((existing.getInt("Version") != 3 || existing.contains("Batch") || existing.contains("Date") || existing.contains("Tick")))) {
            WineData.initialize(stack, level, UUID.randomUUID());
        }
        // A chilled drink warms back up at random, on average after CHILL_TICKS.
        if (!level.isClientSide && chilled(stack, level) && level.getGameTime() % 20L == 0L
                && level.random.nextInt(CHILL_TICKS / 20) == 0) {
            CompoundTag tag = ItemData.get(stack);
            tag.remove(CHILLED);
            // When CHILLED was the only key, the custom data component is removed outright rather
            // than kept as an empty tag.
            if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
            else ItemData.set(stack, tag);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag wine = WineData.get(stack);
        tooltip.add(Component.literal(String.format(Locale.ROOT, "%.1f%% ABV \u00b7 %d/10 sips", WineData.alcohol(stack), WineData.servingsRemaining(stack))).withStyle(ChatFormatting.GRAY));
        if (!wine.isEmpty()) {
            // Without a level, the stored Tick is passed as the game time, so a Tick-stamped age
            // shows 0 days; an AgeDays entry is unaffected.
            long days = WineData.ageDays(stack, level.level() == null ? wine.getLong("Tick") : level.level().getGameTime());
            tooltip.add(Component.literal(WineData.maturity(days) + " \u00b7 " + days + " in-game " + (days == 1 ? "day" : "days") + " aged").withStyle(ChatFormatting.GRAY));
        }
        if (chilled(stack, null)) tooltip.add(Component.literal("Chilled \u00b7 refreshing").withStyle(ChatFormatting.AQUA));
        if (ItemData.get(stack).getBoolean(DRAUGHT)) tooltip.add(Component.literal("Draught \u00b7 returns the mug").withStyle(ChatFormatting.DARK_GRAY));
        if (WineData.variety(stack).equals("moonshine")) tooltip.add(Component.literal("Homemade \u00b7 very strong").withStyle(ChatFormatting.DARK_GRAY));
    }
}
