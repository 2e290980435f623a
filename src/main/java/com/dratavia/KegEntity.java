/*
 * Tracks a keg's single beer name and serving count. fill adds one serving per accepted bottle and
 * fixes the beer; draw builds a pint item and removes one serving. Each change calls sync. The
 * contents are saved in the block's tag and are also carried on the keg's item as custom data, so
 * a placed keg gets them back. The Container methods let automation pour bottles in through
 * setItem while the slot always reads as empty.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Holds up to 32 full bottles of a single beer and dispenses it as pints. */
public class KegEntity extends SyncedEntity implements net.minecraft.world.Container {

    public static final int CAPACITY = 32;

    /**
     * "" means no beer; it is reset to "" whenever servings reaches 0 in draw, loading or applying
     * components.
     */
    public String beer = "";
    /**
     * Each bottle poured in adds 1 and each pint drawn removes 1, within 0 to CAPACITY.
     */
    public int servings = 0;

    public KegEntity(BlockPos pos, BlockState state) {
        super(Dratavia.KEG_ENTITY.get(), pos, state);
    }

    public static boolean isBeer(ItemStack stack) {
        // The bottle's variety must be one of the names in Dratavia.BEERS.
        return stack.getItem() instanceof WineItem && java.util.Arrays.asList(Dratavia.BEERS).contains(WineData.variety(stack));
    }

    public boolean canTake(ItemStack stack) {
        // Only a full bottle is taken, and only while there is room and the keg is empty or
        // already holds the same beer.
        return isBeer(stack) && WineData.servingsRemaining(stack) == WineData.SERVINGS_PER_BOTTLE && servings < CAPACITY
                && (beer.isEmpty() || beer.equals(WineData.variety(stack)));
    }

    public boolean fill(ItemStack bottle) {
        if (!canTake(bottle)) return false;
        // Because canTake requires a match or an empty keg, this assignment only changes beer for
        // the first bottle.
        beer = WineData.variety(bottle);
        servings++;
        sync();
        return true;
    }

    public ItemStack draw() {
        if (servings <= 0 || !Dratavia.WINE.containsKey(beer)) return ItemStack.EMPTY;
        ItemStack pint = new ItemStack(Dratavia.WINE.get(beer).get());
        // Each pint gets a new random UUID; when level is null WineData.initialize is skipped.
        if (level != null) WineData.initialize(pint, level, java.util.UUID.randomUUID());
        ItemData.update(pint, t -> t.putBoolean(WineItem.DRAUGHT, true));
        // Drawing the last serving, 1 to 0, also clears beer, so the keg then takes any beer.
        if (--servings <= 0) {
            servings = 0;
            beer = "";
        }
        sync();
        return pint;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Beer", beer);
        tag.putInt("Servings", servings);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        beer = tag.getString("Beer");
        // Clamped to 0 to CAPACITY; a stored 40 loads as 32, a stored -3 as 0.
        servings = Math.max(0, Math.min(CAPACITY, tag.getInt("Servings")));
        if (servings == 0) beer = "";
    }

    /* Carry the keg's contents onto its item as custom data, and read them back when the
     * item is placed. */
    @Override
    protected void collectImplicitComponents(net.minecraft.core.component.DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // An empty keg writes no custom data, so its item carries none.
        if (servings <= 0) return;
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.putString("Beer", beer);
        data.putInt("Servings", servings);
        components.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.of(data));
    }

    @Override
    protected void applyImplicitComponents(net.minecraft.world.level.block.entity.BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        net.minecraft.nbt.CompoundTag data = input.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        if (data.contains("Servings")) {
            beer = data.getString("Beer");
            servings = Math.max(0, Math.min(CAPACITY, data.getInt("Servings")));
            // A count of 0 or a beer name missing from Dratavia.WINE leaves the keg empty.
            if (servings == 0 || !Dratavia.WINE.containsKey(beer)) {
                servings = 0;
                beer = "";
            }
        }
    }

    @Override
    public void removeComponentsFromTag(net.minecraft.nbt.CompoundTag tag) {
        // Drops the keys that collectImplicitComponents carries as custom data, so they are not
        // kept a second time in the tag.
        tag.remove("Beer");
        tag.remove("Servings");
    }

    /* Container face: automation can insert full bottles; nothing can be taken out. */

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Always reports empty, and every read or removal below returns EMPTY, so nothing can be
        // taken out through the container.
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Pours the stack in one bottle at a time until its count is reached or fill refuses; a
        // stack of 3 offered to a keg at 31 servings adds one and stops. The stack's count is not
        // changed here.
        for (int i = 0; i < stack.getCount() && fill(stack); i++) {
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Gates inserts by the same rule as a player's pour: a full bottle, room left and a
        // matching beer.
        return canTake(stack);
    }

    @Override
    public int getMaxStackSize() {
        // Offers one bottle at a time to the keg.
        return 1;
    }

    @Override
    public boolean stillValid(Player player) {
        // No player may open the keg as a container menu.
        return false;
    }

    @Override
    public void clearContent() {
        // Empties the keg outright and syncs, without returning any bottles.
        beer = "";
        servings = 0;
        sync();
    }
}
