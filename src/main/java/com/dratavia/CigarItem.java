/*
 * Defines a smokable item whose burn state lives in the stack's custom data: BurnLeft counts
 * remaining ticks, BurnAt holds the game time of the last update, InMouth marks a smoke held in
 * the mouth, and AgeDays scales each puff's effects. Use lights the stack through ignite and then
 * starts a hold-to-puff. Releasing late enough or finishing the puff calls exhale, which burns the
 * stack forward and applies buffs. advance turns elapsed game time into burned ticks and is called
 * from use, exhale and inventoryTick. When it reports zero, burnOut swaps in the remains or
 * shrinks the stack.
 */
package com.dratavia;

import com.dratavia.client.CigarAnimation;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class CigarItem extends Item {
    public static final int BURN_TICKS = 9600; // 8 minutes of real smoking time
    public static final int HOLDER_SMOKE_INTERVAL = 5;
    /**
     * Age thresholds in days. From AGED_DAYS on, puff effects last 1.5 times as long. From
     * VINTAGE_DAYS on, they last twice as long and the first buff gains one amplifier level.
     */
    public static final int AGED_DAYS = 3;
    public static final int VINTAGE_DAYS = 10;
    /**
     * Length of one puff in ticks, returned as the use duration, so finishUsingItem fires after 40
     * ticks. releaseUsing needs at least a quarter of it, 10 ticks.
     */
    public static final int PUFF_TICKS = 40;

    public CigarItem() {
        // A single-item stack keeps one smoke's burn data per stack.
        this(new Item.Properties().stacksTo(1));
    }

    protected CigarItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Total burn length in ticks. ignite fills BurnLeft with it, and burnStage and the bar divide
     * by it.
     */
    public int burnTicks() {
        return BURN_TICKS;
    }

    /** Ash-tip position along the model's +Z axis (units of 1/16 before centring) at fresh. */
    protected double tipStart() {
        return 4.5;
    }

    /** Ash-tip advance along the model's +Z axis (units of 1/16) per burn stage. */
    protected double tipStep() {
        return 2.0;
    }

    /** Model Y (units of 1/16) of the ash-tip. 0 = rides level. */
    protected double tipHeight() {
        return 0;
    }

    /** What remains in the hand once it has burned right down; the base smoke leaves nothing at all. */
    public ItemStack afterBurn(ItemStack spent) {
        return ItemStack.EMPTY;
    }

    /** Whether the smoke may be lit at all. */
    protected boolean ready(ItemStack stack, Player player) {
        return true;
    }

    public static int burnTicks(ItemStack stack) {
        // A stack of another item falls back to the cigar's own length.
        return stack.getItem() instanceof CigarItem cigar ? cigar.burnTicks() : BURN_TICKS;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(CigarAnimation.INSTANCE);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return PUFF_TICKS;
    }

    public static boolean lit(ItemStack stack) {
        // Lit means a positive BurnLeft. A never-touched stack has no key and reads 0, the same as
        // a burned-out one.
        return !stack.isEmpty() && ItemData.get(stack).getInt("BurnLeft") > 0;
    }

    public static boolean inMouth(ItemStack stack) {
        return ItemData.get(stack).getBoolean("InMouth");
    }

    public static int remaining(ItemStack stack) {
        // Clamped at zero so callers never see a negative count.
        return Math.max(0, ItemData.get(stack).getInt("BurnLeft"));
    }

    /** 0 fresh, 1 mid-burn, 2 burnt nearly down. */
    public static int burnStage(ItemStack stack) {
        int total = burnTicks(stack);
        // Maps the burned fraction to thirds. With 9600 total and 4000 left, 5600 * 3 / 9600 = 1.
        // min caps the fully burned value of 3 at 2, and an unlit stack is always stage 0.
        return lit(stack) ? Math.min(2, (total - remaining(stack)) * 3 / total) : 0;
    }

    public static int ageDays(ItemStack stack) {
        return Math.max(0, ItemData.get(stack).getInt("AgeDays"));
    }

    public static void addAge(ItemStack stack, long days) {
        if (days > 0) {
            // The sum is capped at 9999 before the int cast. Zero or negative days leave the tag
            // untouched.
            final int aged = (int) Math.min(9999, ageDays(stack) + days);
            ItemData.update(stack, tag -> tag.putInt("AgeDays", aged));
        }
    }

    /** Lengthwise burn progress for the current ash-tip world position, outward of the holder. */
    public static double tipZ(ItemStack stack) {
        // Non-cigar stacks borrow the registered cigar's tip geometry.
        final CigarItem cigar = stack.getItem() instanceof CigarItem c ? c : (CigarItem) Dratavia.CIGAR.get();
        // Example: a cigar at stage 1 gives (4.5 + 2.0 - 8) / 16 = -0.09375. Subtracting 8 centres
        // the 16-unit model, and dividing by 16 converts to block units.
        return (cigar.tipStart() + burnStage(stack) * cigar.tipStep() - 8.0) / 16.0;
    }

    /** Vertical offset of the ash-tip. */
    public static double tipY(ItemStack stack) {
        return stack.getItem() instanceof CigarItem cigar ? cigar.tipHeight() / 16.0 : 0;
    }

    public static void ignite(ItemStack stack, long time) {
        // Starts the clock: BurnLeft gets the full length and BurnAt the current time, so the next
        // advance burns only from here. Other keys such as InMouth and AgeDays stay in the tag.
        CompoundTag tag = ItemData.get(stack);
        tag.putInt("BurnLeft", burnTicks(stack));
        tag.putLong("BurnAt", time);
        ItemData.set(stack, tag);
    }

    /**
     * Burn from the amount of game time elapsed since the tick that last updated this cigarette.
     * Returns true once it has burned out - "not lit" alone cannot tell a used-up cigarette apart
     * from one never touched.
     */
    public static boolean advance(ItemStack stack, long time) {
        if (!lit(stack)) return false;
        CompoundTag tag = ItemData.get(stack);
        final long at = tag.getLong("BurnAt");
        // A time equal to or before the last update, such as a second call in the same tick, burns
        // nothing.
        if (time <= at) return false;
        // Elapsed ticks are clamped to int range before subtracting. Example: with 100 left and
        // BurnAt 1000, time 1060 leaves 40 and time 2000 leaves 0.
        final int left = (int) Math.max(0, remaining(stack) - Math.min(Integer.MAX_VALUE, time - at));
        tag.putInt("BurnLeft", left);
        tag.putLong("BurnAt", time);
        ItemData.set(stack, tag);
        // At zero the mouth flag goes too, and true tells the caller to run burnOut. BurnLeft
        // stays 0, so lit() is now false.
        if (left == 0) {
            tag.remove("InMouth");
            ItemData.set(stack, tag);
            return true;
        }
        return false;
    }

    public static void burnOut(ItemStack stack) {
        // afterBurn decides the remains. The base class returns empty, so a cigar stack just
        // shrinks away.
        ItemStack left = stack.getItem() instanceof CigarItem cigar ? cigar.afterBurn(stack) : ItemStack.EMPTY;
        if (left.isEmpty()) {
            stack.shrink(1);
        } else {
            // A non-empty remainder passes on only its custom data. The burning stack keeps its
            // item type and count.
            stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    left.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA));
        }
    }

    /** What is left after burning out; an empty or foreign stack yields nothing. */
    public static ItemStack burnedOut(ItemStack stack) {
        return stack.getItem() instanceof CigarItem cigar ? cigar.afterBurn(stack) : ItemStack.EMPTY;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Burn is brought up to date on the server first. A smoke that has run out is removed and
        // no puff starts.
        if (!level.isClientSide && advance(stack, level.getGameTime())) {
            burnOut(stack);
            return InteractionResultHolder.consume(stack);
        }
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                // The toggle target is read before clearing, because the loops below also clear
                // this stack's flag.
                boolean mouth = !inMouth(stack);
                // Clears InMouth on every cigar in the main and offhand slots, so afterwards only
                // this stack can carry the flag among them.
                for (ItemStack slot : player.getInventory().items) {
                    if (slot.getItem() instanceof CigarItem) ItemData.update(slot, tag -> tag.remove("InMouth"));
                }
                for (ItemStack slot : player.getInventory().offhand) {
                    if (slot.getItem() instanceof CigarItem) ItemData.update(slot, tag -> tag.remove("InMouth"));
                }
                ItemData.update(stack, tag -> { if (mouth) tag.putBoolean("InMouth", true); else tag.remove("InMouth"); });
                String name = stack.getHoverName().getString();
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.literal(
                                mouth ? name + " in mouth · Sneak-use to take it out" : name + " in hand"), true);
                if (player instanceof ServerPlayer sp) AlcoholNetwork.cigar(sp);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // An unlit smoke must pass ready() to be lit. A lit one can always be puffed.
        if (!lit(stack) && !ready(stack, player)) {
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide) {
            if (!lit(stack)) {
                ignite(stack, level.getGameTime());
                level.playSound(null, player.blockPosition(), SoundEvents.FLINTANDSTEEL_USE, SoundSource.PLAYERS, 0.35F, 1.15F);
            }
            // Puffing moves the smoke from the mouth to the hand.
            ItemData.update(stack, tag -> tag.remove("InMouth"));
            if (player instanceof ServerPlayer sp) AlcoholNetwork.cigar(sp);
        }
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        // An early release counts only after at least PUFF_TICKS / 4 = 10 ticks of use. Shorter
        // taps do nothing.
        if (getUseDuration(stack, entity) - remaining >= PUFF_TICKS / 4) exhale(stack, level, entity);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        exhale(stack, level, entity);
        return stack;
    }

    private static void exhale(ItemStack stack, Level level, LivingEntity entity) {
        // Effects are applied only on the server and only while the stack is lit.
        if (level.isClientSide || !lit(stack)) return;
        // Burn is updated before buffing, so a smoke that ran out since the last check gives no
        // puff.
        if (advance(stack, level.getGameTime())) {
            burnOut(stack);
            return;
        }
        if (stack.getItem() instanceof CigarItem cigar) {
            final int age = ageDays(stack);
            // Age picks scale and bonus: 0 to 2 days gives 1.0 with no bonus, 3 to 9 days gives
            // 1.5, and 10 or more gives 2.0 plus one amplifier level.
            cigar.puffBuff(entity, age >= VINTAGE_DAYS ? 2.0F : age >= AGED_DAYS ? 1.5F : 1.0F,
                    age >= VINTAGE_DAYS ? 1 : 0);
        }
        if (entity instanceof ServerPlayer sp) AlcoholNetwork.puff(sp);
    }

    protected static void buff(LivingEntity smoker, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect,
                               int seconds, float scale, int amplifier) {
        // Seconds become scaled ticks: 45 s at 1.5 gives round(45 * 20 * 1.5) = 1350. The flags
        // make the effect non-ambient and hide particles but keep the icon.
        smoker.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect,
                Math.round(seconds * 20 * scale), amplifier, false, false, true));
    }

    /** Each completed puff's effect: cigars and cigarettes carry different medicine. */
    protected void puffBuff(LivingEntity smoker, float scale, int bonus) {
        // The age bonus raises only Resistance's amplifier, and Haste stays at level I.
        buff(smoker, MobEffects.DAMAGE_RESISTANCE, 45, scale, bonus);
        buff(smoker, MobEffects.DIG_SPEED, 45, scale, 0);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Burns on elapsed game time, checked once a second on the server.
        if (!level.isClientSide && stack.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA)
                && com.dratavia.ItemData.get(stack).isEmpty()) {
            // An empty custom-data tag is removed entirely, so the stack carries no leftover
            // component.
            stack.remove(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        }
        // Because advance works on elapsed time, this check only decides when the count is
        // refreshed, not how fast it burns. A stack that sat where this doesn't run catches up the
        // whole gap on its next advance.
        if (!level.isClientSide && entity instanceof Player && lit(stack) && level.getGameTime() % 20 == 0) {
            if (advance(stack, level.getGameTime())) burnOut(stack);
            return;
        }
    }

    protected String buffText() {
        return "Each puff: Resistance I + Haste I (0:45)";
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return lit(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The width 0 to 13 shows the fraction left: 4800 of 9600 gives round(6.5) = 7.
        return Math.round(13.0F * remaining(stack) / burnTicks(stack));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xD67D36;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (lit(stack)) {
            // Ticks become seconds rounded up, so 21 ticks show as 2s.
            tooltip.add(Component.literal("Burning: " + (remaining(stack) + 19) / 20 + "s")
                    .withStyle(ChatFormatting.GRAY));
        }
        final int age = ageDays(stack);
        if (age > 0) {
            tooltip.add(Component.literal((age >= VINTAGE_DAYS ? "Vintage" : age >= AGED_DAYS ? "Aged" : "Resting")
                    + " · " + age + " " + (age == 1 ? "day" : "days") + " in a humidor").withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.literal(buffText()
                + (age >= VINTAGE_DAYS ? " · doubled, stronger" : age >= AGED_DAYS ? " · +50%" : "")).withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.literal("Hold use: puff · Sneak-use: mouth / hand")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
