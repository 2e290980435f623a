package com.dratavia;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Glass shelf menu: the nine glassware slots in a 3x3 grid, then the 36 player slots. */
public class GlassShelfMenu extends AbstractContainerMenu {

    private final Container shelf;

    /**
     * Client side: the menu type carries no extra data, so the slots start empty and fill from the
     * server's slot sync.
     */
    public GlassShelfMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(GlassShelfEntity.SLOTS));
    }

    public GlassShelfMenu(int id, Inventory inventory, Container shelf) {
        super(Dratavia.GLASS_SHELF_MENU.get(), id);
        this.shelf = shelf;
        // Slot index is column + row * 3 with row 0 at the bottom, as on the shelf itself, so the
        // grid's bottom row holds slots 0-2. Only empty glassware goes in, on both sides.
        for (int i = 0; i < GlassShelfEntity.SLOTS; i++) {
            addSlot(new Slot(shelf, i, 62 + i % 3 * 18, 17 + (2 - i / 3) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return GlassShelfEntity.glassware(stack);
                }
            });
        }
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Shelf slots go to the inventory, hotbar first; glassware from the inventory goes onto
        // the shelf.
        int size = GlassShelfEntity.SLOTS;
        if (index < size ? !moveItemStackTo(stack, size, size + 36, true) : !moveItemStackTo(stack, 0, size, false))
            return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        return shelf.stillValid(player);
    }
}
