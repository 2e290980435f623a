// Stand-in for Minecraft's ItemStack: only the members dratavia calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * An item, a count and the components set on this stack over the item's own. A component the
 * item has and the stack removed is kept in the patch as Optional.empty().
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** The stack as its saved tag, on the buffer; an empty stack as an empty tag. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            // The whole stack travels as one NBT tag here, with no registries passed. Minecraft
            // writes the count, the item and the component patch as separate fields.
            return parseOptional(null, buf.readNbt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            buf.writeNbt(stack.saveOptional(null));
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize(this);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    /** Same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /* Components */

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<?> own = patch.get(type);
        if (own != null) return (T) own.orElse(null);
        return (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets the value; null removes it. Returns the value it had. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        Object old = get(type);
        if (this == EMPTY) return (T) old;
        if (value == null) {
            if (item.components().get(type) != null) patch.put(type, Optional.empty());
            else patch.remove(type);
        } else if (Objects.equals(value, item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return (T) old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        set(type, null);
        return old;
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(patch);
    }

    /* Item behaviour */

    public Component getHoverName() {
        // Goes straight to the item's name; Minecraft first returns the stack's custom name when
        // one is set.
        return getItem().getName(this);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Passes straight to the item. Minecraft first returns a pass for a player who may not
        // build, unless the stack may be placed on that block, and it records a successful use in
        // the player's statistics.
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    /* Saving: {id, count, components} with removed item components as "!id" */

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider registries) {
        // An empty stack is written here with the air id and count 0, where Minecraft throws on
        // saving an empty stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (!patch.isEmpty()) {
            CompoundTag components = new CompoundTag();
            patch.forEach((type, value) -> {
                if (value.isPresent()) components.put(type.id(), ((DataComponentType) type).save(value.get()));
                else components.put("!" + type.id(), new CompoundTag());
            });
            tag.put("components", components);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** The stack a saved tag holds; empty when the item is unknown. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag saved) {
        if (!(saved instanceof CompoundTag tag) || !tag.contains("id")) return Optional.empty();
        Item item = Items.byId(ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) return Optional.empty();
        // Any saved count is taken as it is; Minecraft's codec rejects counts outside 1 to 99.
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        for (String key : components.getAllKeys()) {
            boolean removed = key.startsWith("!");
            DataComponentType type = DataComponentType.byId(removed ? key.substring(1) : key);
            // An unknown component name is skipped and the rest of the stack is kept; in Minecraft
            // it fails the whole parse.
            if (type == null) continue;
            if (removed) stack.remove(type);
            else stack.set(type, type.load(components.get(key)));
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
