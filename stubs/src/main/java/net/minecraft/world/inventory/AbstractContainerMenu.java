// Stand-in for Minecraft's AbstractContainerMenu: only the members dratavia calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: its slots in order and the stack on the cursor. Clicks move stacks as the
 * host does: pick up, put down, swap and split, the item overrides first; shift-click goes
 * through quickMoveStack until it stops moving.
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    /** The synced values (each added ContainerData's indices in order), and what the client was last sent. */
    private final List<ContainerData> dataOwners = new ArrayList<>();
    private final List<Integer> dataIndices = new ArrayList<>(), remoteData = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private Synchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /** The type the client builds its copy of the menu from. */
    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The values are synced to the client's copy of the menu, which adds its own in the same order. */
    protected void addDataSlots(ContainerData values) {
        for (int i = 0; i < values.getCount(); i++) {
            dataOwners.add(values);
            dataIndices.add(i);
        }
    }

    /** A synced value arriving on the client's copy. */
    public void setData(int id, int value) {
        dataOwners.get(id).set(dataIndices.get(id), value);
    }

    /** Where the server's menu sends its changes: the player's client, once the menu is open. */
    public void setSynchronizer(Synchronizer synchronizer) {
        this.synchronizer = synchronizer;
        remoteSlots.clear();
        remoteData.clear();
        broadcastChanges();
    }

    /** Sends the slots and values that changed since the last call (all of them the first time). */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (i < remoteSlots.size() && ItemStack.matches(remoteSlots.get(i), now)) continue;
            if (i < remoteSlots.size()) remoteSlots.set(i, now.copy());
            else remoteSlots.add(now.copy());
            synchronizer.sendSlotChange(this, i, now.copy());
        }
        for (int i = 0; i < dataOwners.size(); i++) {
            int now = dataOwners.get(i).get(dataIndices.get(i));
            if (i < remoteData.size() && remoteData.get(i) == now) continue;
            if (i < remoteData.size()) remoteData.set(i, now);
            else remoteData.add(now);
            synchronizer.sendDataChange(this, i, now);
        }
    }

    /** Carries a server menu's changes to the client. */
    public interface Synchronizer {
        void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

        void sendDataChange(AbstractContainerMenu menu, int id, int value);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Moves the stack from the given slot elsewhere; returns what was there, or EMPTY when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Closing: the cursor stack goes back to the player, or drops. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click on a slot (or -999 outside) with button 0 (left) or 1 (right). */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (button != 0 && button != 1) return;
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        if (slotId == -999) {
            if (!carried.isEmpty()) player.drop(action == ClickAction.PRIMARY ? carried.split(carried.getCount()) : carried.split(1), true);
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            return;
        }
        ItemStack here = slot.getItem();
        if (overridden(player, action, slot, here)) return;
        if (here.isEmpty()) {
            if (!carried.isEmpty()) carried = slot.safeInsert(carried, action == ClickAction.PRIMARY ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = action == ClickAction.PRIMARY ? here.getCount() : (here.getCount() + 1) / 2;
                ItemStack taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                if (!taken.isEmpty()) {
                    carried = taken;
                    slot.onTake(player, taken);
                }
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    carried = slot.safeInsert(carried, action == ClickAction.PRIMARY ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack put = carried;
                    carried = here;
                    slot.setByPlayer(put);
                }
            } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                ItemStack taken = slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                if (!taken.isEmpty()) {
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                }
            }
        }
        slot.setChanged();
    }

    /** The cursor stack acts on the slot, or the slot's stack on the cursor (a pack taking cigarettes). */
    private boolean overridden(Player player, ClickAction action, Slot slot, ItemStack here) {
        if (!carried.isEmpty() && carried.getItem().overrideStackedOnOther(carried, slot, action, player)) return true;
        return !here.isEmpty() && here.getItem().overrideOtherStackedOnMe(here, carried, slot, action, player, new SlotAccess() {
            @Override
            public ItemStack get() {
                return carried;
            }

            @Override
            public boolean set(ItemStack stack) {
                carried = stack;
                return true;
            }
        });
    }

    /** Moves the stack into slots start..end-1 (backwards if reverse), filling like stacks first. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
                int max = slot.getMaxStackSize(target);
                int total = target.getCount() + stack.getCount();
                if (total <= max) {
                    stack.setCount(0);
                    target.setCount(total);
                    slot.setChanged();
                    moved = true;
                } else if (target.getCount() < max) {
                    stack.shrink(max - target.getCount());
                    target.setCount(max);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
