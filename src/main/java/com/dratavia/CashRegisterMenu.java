/*
 * Provides the register screen's menu, which has no slots. On the server it wraps the live
 * register and shares that register's ContainerData. On the client it fills a blank ContainerData
 * of the same size through the usual data-slot sync. The accessors read fixed indices from that
 * data, and they join split values back together where a number is stored as two pieces. Button
 * clicks are passed to the register's button method, but only while a live register is bound.
 */
package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/** Register screen menu: reads the register's synced data and forwards button clicks
 *  to the register. It has no item slots. */
public class CashRegisterMenu extends AbstractContainerMenu {
    public final ContainerData data;
    /**
     * Null on the client, which is how clickMenuButton and stillValid tell the two sides apart.
     */
    private final CashRegisterEntity register;
    public final BlockPos pos; // read from the menu buffer on the client

    /** Client side: built from the synced position. */
    public CashRegisterMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(Dratavia.CASH_REGISTER_MENU.get(), id);
        this.pos = buf.readBlockPos();
        this.register = null;
        // Starts as all zeros, and the synced values from the server fill it in.
        this.data = new SimpleContainerData(CashRegisterEntity.DATA_COUNT);
        addDataSlots(data);
    }

    /** Server side: bound to the live block entity, so stale panels can't
     *  hand orders to a register that's since been broken. */
    public CashRegisterMenu(int id, Inventory inv, CashRegisterEntity register) {
        super(Dratavia.CASH_REGISTER_MENU.get(), id);
        this.pos = register.getBlockPos();
        this.register = register;
        // Shares the register's own data object, so the menu's data slots track its live values.
        this.data = register.data;
        addDataSlots(data);
    }

    public boolean open() {
        return data.get(CashRegisterEntity.DATA_OPEN) != 0;
    }

    public int capacity() {
        return data.get(CashRegisterEntity.DATA_CAPACITY);
    }

    public int till() {
        // Joins a low part and a high part shifted up by 15 bits. For example, low 5 and high 2
        // give 5 + 2×32768 = 65541.
        return data.get(CashRegisterEntity.DATA_TILL_LOW) | (data.get(CashRegisterEntity.DATA_TILL_HIGH) << 15);
    }

    public boolean hasDoor() {
        return data.get(CashRegisterEntity.DATA_DOOR) != 0;
    }

    public int seats() {
        return data.get(CashRegisterEntity.DATA_SEATS);
    }

    public int patrons() {
        return data.get(CashRegisterEntity.DATA_PATRONS);
    }

    public int maxCapacity() {
        return data.get(CashRegisterEntity.DATA_MAX_CAPACITY);
    }

    public int reputation() {
        return data.get(CashRegisterEntity.DATA_REPUTATION);
    }

    public int servedToday() {
        return data.get(CashRegisterEntity.DATA_SERVED);
    }

    public int takingsToday() {
        return data.get(CashRegisterEntity.DATA_TAKINGS_LOW) | (data.get(CashRegisterEntity.DATA_TAKINGS_HIGH) << 15);
    }

    public int tipsToday() {
        return data.get(CashRegisterEntity.DATA_TIPS);
    }

    public int walkoutsToday() {
        return data.get(CashRegisterEntity.DATA_WALKOUTS);
    }

    public boolean stocked(int product) {
        // Stock flags take one index per product, counting up from DATA_STOCK.
        return data.get(CashRegisterEntity.DATA_STOCK + product) != 0;
    }

    /** Customer style, an index into CashRegisterEntity.STYLES. */
    public int style() {
        return data.get(CashRegisterEntity.DATA_STYLE);
    }

    public int barkeeps() {
        return data.get(CashRegisterEntity.DATA_STAFF);
    }

    public boolean staffOff() {
        return data.get(CashRegisterEntity.DATA_STAFF_OFF) != 0;
    }

    public int wages() {
        return data.get(CashRegisterEntity.DATA_WAGES);
    }

    public boolean hasSafe() {
        return data.get(CashRegisterEntity.DATA_HAS_SAFE) != 0;
    }

    public int safeBalance() {
        return data.get(CashRegisterEntity.DATA_SAFE_LOW) | (data.get(CashRegisterEntity.DATA_SAFE_HIGH) << 15);
    }

    /** Button protocol: see CashRegisterEntity.button. Clients send; server handles. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client, and once the register has been removed, the click is refused and nothing
        // is forwarded.
        if (register == null || register.isRemoved())
            return false;
        register.button(player, id);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so a shift-click never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always reports valid. The server needs a register that is still in place and
        // a player within 8 blocks of its centre, since 64 is 8 squared.
        return register == null || (!register.isRemoved()
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64);
    }
}
