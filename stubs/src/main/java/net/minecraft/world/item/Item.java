// Stand-in for Minecraft's Item: only the members dratavia calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * An item kind. The defaults are the host's: food is eaten, everything else passes; a stack's
 * limit, crafting remainder and food come from the properties.
 */
public class Item implements ItemLike {
    /** The item each block is placed by, filled as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    private final Item craftingRemainingItem;
    private final DataComponentMap components;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.components = properties.components.build();
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The components every stack of this item has unless it removes them. */
    public DataComponentMap components() {
        return components;
    }

    public String getDescriptionId() {
        return itemDescriptionId();
    }

    final String itemDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }

    /* Use */

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return InteractionResultHolder.pass(stack);
        if (!player.canEat(food.canAlwaysEat())) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food == null ? 0 : food.eatDurationTicks();
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
    }

    /** Food is eaten: a player's hunger is fed and, out of creative, one is used up. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) return stack;
        if (entity instanceof Player player) {
            // Only hunger is fed here; Minecraft's eating also applies the food's effects and
            // plays its sounds.
            player.getFoodData().eat(food);
            if (player.getAbilities().instabuild) return stack;
        }
        stack.shrink(1);
        return stack;
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /** Whether a block that needs the correct tool drops when broken with this item: none but the tools. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Always false in this stub; Minecraft asks the stack's tool component, so any item with a
        // fitting tool component counts.
        return false;
    }

    /* Inventory clicks and crafting */

    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action,
                                            Player player, SlotAccess access) {
        return false;
    }

    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem != null;
    }

    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
    }

    /* Display (drawn by the client, which draws nothing here) */

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    /**
     * The bar never shows and its width and colour are fixed here. Minecraft shows it for damaged
     * stacks and works out its width and colour from the damage.
     */
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    public int getBarWidth(ItemStack stack) {
        return 13;
    }

    public int getBarColor(ItemStack stack) {
        return 0x00FF00;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        Item craftingRemainingItem;
        final DataComponentMap.Builder components = DataComponentMap.builder();

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties food(FoodProperties food) {
            components.set(DataComponents.FOOD, food);
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }
    }

    /** Where a tooltip is built: the level, when there is one. */
    public interface TooltipContext {
        Level level();

        static TooltipContext of(Level level) {
            return () -> level;
        }
    }
}
