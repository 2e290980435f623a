// Stand-in for Minecraft's AbstractContainerMenu: only the members dratavia calls.
package net.minecraft.world.inventory;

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
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /**
     * The host sends these values to the client's copy of the menu. Client and server share one
     * JVM here and a screen reads the values of the menu it is given, so nothing is sent.
     */
    protected void addDataSlots(ContainerData values) {
    }

    /** Sends the menu's changes to the client; see addDataSlots. */
    public void broadcastChanges() {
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
