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
 * Barrel screen menu: the barrel's four slots (0 must, 1 yeast, 2 bottles, 3 finished drink),
 * then the 36 player slots from index 4, and the barrel's four data values.
 */
public class BarrelMenu extends AbstractContainerMenu {

    public final ContainerData data;
    private final Container barrel;

    /**
     * Client side: the barrel is found at the position the server sends, so its slot rules hold
     * here too. The values arrive through the data slots.
     */
    public BarrelMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        this(id, inventory, inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof BarrelEntity barrel
                ? barrel : new SimpleContainer(4), new SimpleContainerData(4));
    }

    public BarrelMenu(int id, Inventory inventory, Container barrel, ContainerData data) {
        super(Dratavia.BARREL_MENU.get(), id);
        this.barrel = barrel;
        this.data = data;
        // Must and yeast on the left, bottles and the finished drink on the right, each under its
        // label in BarrelScreen.
        addSlot(slot(barrel, 0, 24, 32));
        addSlot(slot(barrel, 1, 24, 62));
        addSlot(slot(barrel, 2, 121, 62));
        addSlot(slot(barrel, 3, 141, 32));
        // The player inventory starts 12 pixels under its label at y 110, the hotbar below it.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 122 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 180));
        addDataSlots(data);
    }

    // A slot that takes only what the barrel's canPlaceItem allows, so slot 3 is output only.
    private static Slot slot(Container barrel, int index, int x, int y) {
        return new Slot(barrel, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return barrel.canPlaceItem(index, stack);
            }
        };
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Barrel slots go to the inventory, hotbar first; inventory items go to the first barrel
        // slot that accepts them (never the output).
        if (index < 4 ? !moveItemStackTo(stack, 4, 40, true) : !moveItemStackTo(stack, 0, 3, false))
            return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return barrel.stillValid(player);
    }
}
