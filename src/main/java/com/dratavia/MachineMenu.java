package com.dratavia;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu shared by the brew kettle and the distillation still: the machine's six slots in
 * container order (0 water, 1 feed, 2 hops, 3 fuel, 4 bottle, 5 output), then the 36 player
 * slots, and the four values of {@link MachineEntity#data}.
 */
public class MachineMenu extends AbstractContainerMenu {

    public final ContainerData data;
    /** True for the still, which has no hop slot. */
    public final boolean still;
    private final Container machine;

    /**
     * Client side: the buffer holds the machine's position and whether it is the still. The
     * machine found there gives its slot rules; the values arrive through the data slots, since
     * MachineEntity.data ignores writes.
     */
    public MachineMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        this(id, inventory, inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof MachineEntity machine
                ? machine : new SimpleContainer(6), new SimpleContainerData(4), buf.readBoolean());
    }

    public MachineMenu(int id, Inventory inventory, Container machine, ContainerData data, boolean still) {
        super(Dratavia.MACHINE_MENU.get(), id);
        this.machine = machine;
        this.data = data;
        this.still = still;
        // The wells MachineScreen draws, in slot order. Slot 3 stays the fuel slot for both
        // machines, so the still keeps its unused hop slot, hidden.
        int[][] at = {{18, 33}, {50, 33}, {82, 33}, {18, 65}, {50, 65}, {144, 46}};
        for (int i = 0; i < 6; i++) addSlot(slot(machine, i, at[i][0], at[i][1], !still || i != 2));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 108 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 166));
        addDataSlots(data);
    }

    // A slot that takes only what the machine's canPlaceItem allows, so the output takes nothing.
    private static Slot slot(Container machine, int index, int x, int y, boolean active) {
        return new Slot(machine, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return machine.canPlaceItem(index, stack);
            }

            @Override
            public boolean isActive() {
                return active;
            }
        };
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Machine slots go to the inventory, hotbar first; inventory items go to the first input
        // slot that accepts them (never the output).
        if (index < 6 ? !moveItemStackTo(stack, 6, 42, true) : !moveItemStackTo(stack, 0, 5, false))
            return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return machine.stillValid(player);
    }
}
