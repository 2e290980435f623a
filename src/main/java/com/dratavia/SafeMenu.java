package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/** Safe UI: the balance, what the linked register reports, and the upgrade/supply buttons. */
public class SafeMenu extends AbstractContainerMenu {

    public final ContainerData data;
    public final BlockPos pos;
    private final SafeEntity safe;

    /**
     * Client side: only the position travels in the buffer, and there is no entity; values arrive
     * through the data slots.
     */
    public SafeMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        super(Dratavia.SAFE_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.safe = null;
        // Must have the server's DATA_COUNT slots, since slots are paired by order.
        this.data = new SimpleContainerData(SafeEntity.DATA_COUNT);
        addDataSlots(data);
    }

    public SafeMenu(int id, Inventory inventory, SafeEntity safe) {
        super(Dratavia.SAFE_MENU.get(), id);
        this.pos = safe.getBlockPos();
        this.safe = safe;
        this.data = safe.data;
        addDataSlots(data);
    }

    public int balance() {
        // Rebuilds the value from the two 15-bit halves the entity splits it into.
        return data.get(SafeEntity.DATA_BALANCE_LOW)
                | (data.get(SafeEntity.DATA_BALANCE_HIGH) << 15);
    }

    /** Whether the safe currently finds a cash register to report on. */
    public boolean linked() {
        return data.get(SafeEntity.DATA_LINKED) != 0;
    }

    /** Whether the supplier's deal is signed (wholesale shelf unlocked). */
    public boolean supplier() {
        return data.get(SafeEntity.DATA_SUPPLIER) != 0;
    }

    /** The linked register's till: how much the server can move into the safe right now. */
    public int till() {
        return data.get(SafeEntity.DATA_TILL_LOW)
                | (data.get(SafeEntity.DATA_TILL_HIGH) << 15);
    }

    /** The synced level of one bar upgrade, by its {@link BarUpgrades.Upgrade} index. */
    public int upgrade(int index) {
        return data.get(SafeEntity.DATA_UPGRADES + index);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client safe is null, so presses are refused here and handled by the server copy.
        if (safe == null || safe.isRemoved() || !safe.mayUse(player)) {
            return false;
        }
        safe.button(player, id);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared, measured from the block centre; the client copy always stays
        // valid.
        return safe == null || (!safe.isRemoved()
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0);
    }
}
