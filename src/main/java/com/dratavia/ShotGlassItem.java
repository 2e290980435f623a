package com.dratavia;

import com.dratavia.client.DrinkAnimation;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * The shot glass in your hand — and once poured, the thing you down in one.
 *
 * Whether it is filled is decided by the presence of the shot tag, not by a separate item.
 */
public class ShotGlassItem extends Item {

    /**
     * A glass counts as filled only while a compound tag is stored under this key.
     */
    public static final String KEY = "Shot";
    /**
     * 16 ticks is 0.8 seconds at 20 ticks per second.
     */
    public static final int SHOT_TICKS = 16;

    public ShotGlassItem() {
        super(new Properties().stacksTo(16));
    }

    /** True if the item is a glass that actually carries a shot. */
    public static boolean filled(ItemStack stack) {
        return stack.getItem() instanceof ShotGlassItem && ItemData.get(stack).contains(KEY, Tag.TAG_COMPOUND);
    }

    /** The wine variety id in the glass, or an empty string if it's empty. */
    public static String type(ItemStack stack) {
        return filled(stack) ? ItemData.get(stack).getCompound(KEY).getString("Type") : "";
    }

    /** The glass's ABV (0–75). 0 for an empty glass. */
    public static float alcohol(ItemStack stack) {
        // The stored strength is clamped to 0–75 whatever the tag holds.
        return filled(stack) ? Math.max(0f, Math.min(WineData.MAX_ABV, ItemData.get(stack).getCompound(KEY).getFloat("ABV"))) : 0f;
    }

    /** A new filled glass carrying the bottle's variety and strength. */
    public static ItemStack pour(ItemStack wineStack) {
        // This always yields a single filled glass; the bottle stack itself isn't changed here.
        ItemStack glass = new ItemStack(Dratavia.SHOT_GLASS.get());
        CompoundTag shot = new CompoundTag();
        shot.putString("Type", WineData.variety(wineStack));
        shot.putFloat("ABV", WineData.alcohol(wineStack));
        ItemData.update(glass, tag -> tag.put(KEY, shot));
        return glass;
    }

    @Override
    public Component getName(ItemStack stack) {
        // An unknown variety id falls back to the plain glass name.
        if (filled(stack) && Dratavia.WINE.containsKey(type(stack))) {
            return Component.translatable("item.dratavia.shot_glass.filled",
                    Component.translatable(Dratavia.WINE.get(type(stack)).get().getDescriptionId()));
        }
        return super.getName(stack);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(DrinkAnimation.INSTANCE);
    }

    /** Only a filled glass is drunk. */
    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return filled(stack) ? UseAnim.DRINK : UseAnim.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // An empty glass has no use duration, so it can't be drunk.
        return filled(stack) ? SHOT_TICKS : 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        /* A full glass starts the drink */
        return filled(player.getItemInHand(hand))
                ? ItemUtils.startUsingInstantly(level, player, hand)
                : InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Sets the glass down on a surface, oriented to face you. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        // With no player, the click counts as not sneaking.
        boolean sneaking = context.getPlayer() != null && context.getPlayer().isShiftKeyDown();
        /* A filled glass is only set down while sneaking */
        if (filled(context.getItemInHand()) && !sneaking) {
            // PASS lets the click fall through to use(), so clicking a block with a full glass
            // drinks it.
            return InteractionResult.PASS;
        }
        return ShotGlassBlock.place(context);
    }

    /**
     * Down the shot. Applies the wine's benefit and adds its alcohol to the drinker, then an
     * empty glass is handed back.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only the server applies effects and changes the stack.
        if (level.isClientSide || !filled(stack)) {
            return stack;
        }
        if (entity instanceof Player player) {
            DrinkBenefits.apply(player, type(stack));
        }
        if (entity instanceof ServerPlayer server) {
            // The ABV is divided by 10, so a 40% shot adds 4.
            AlcoholSystem.drink(server, alcohol(stack) / 10f);
        }
        level.playSound(null, entity.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, .5f, 1.35f);

        /* Creative keeps the glass as it is */
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            // Creative keeps the full glass as it is.
            return stack;
        }
        ItemStack empty = new ItemStack(Dratavia.SHOT_GLASS.get());
        stack.shrink(1);
        if (stack.isEmpty()) {
            // When the last glass is drunk, the empty one takes its place in hand. Otherwise it
            // goes to the inventory or is dropped.
            return empty;
        }
        if (entity instanceof Player player && !player.getInventory().add(empty)) {
            player.drop(empty, false);
        }
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (filled(stack)) {
            // Locale.ROOT keeps the decimal point the same in every locale.
            tooltip.add(Component.literal(String.format(Locale.ROOT, "%.1f%% ABV", alcohol(stack)))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.literal("Place it, then use a drink bottle on it to pour")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
