/*
 * Holds a player's saved cash balance and acts on button ids sent from its menu: depositing and
 * withdrawing cash items, moving a cash register's till in, and paying for register upgrades, the
 * supplier deal and supplies out of the balance. Till moves and upgrades reach the register
 * through register(), which caches the register's position and rescans a 33×9×33 box around the
 * safe at most every 40 ticks. The data object exposes balance, link state, till, supplier flag
 * and upgrade levels to the menu, splitting each money value into two 15-bit halves. button()
 * checks access, dispatches, then calls sync(). Balance, supplier flag, owner and the remembered
 * register position are saved and loaded through the tag methods.
 */
package com.dratavia;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The bar manager's safe: a saved cash balance. The safe links to the nearest cash register
 * within 16 blocks on its own and reads its till (and levels its bar upgrades) live.
 */
public class SafeEntity extends SyncedEntity implements MenuProvider {

    /**
     * Kept below 2^30 so the balance splits into two 15-bit halves for the menu: 999,999,999 >> 15
     * is 30,517, which still fits in 15 bits.
     */
    public static final int MAX_BALANCE = 999_999_999;
    /**
     * Horizontal search radius in blocks; the vertical radius is a quarter of it, so 4 blocks up
     * and down.
     */
    public static final int LINK_RANGE = 16;

    /**
     * Button ids from the menu, handled by button(); ids 7 to 99 and negative ids match nothing
     * and do nothing.
     */
    public static final int BUTTON_DEPOSIT = 0;
    public static final int BUTTON_WITHDRAW_1 = 1;
    public static final int BUTTON_WITHDRAW_10 = 2;
    public static final int BUTTON_WITHDRAW_64 = 3;
    public static final int BUTTON_WITHDRAW_ALL = 4;
    public static final int BUTTON_TILL = 5;
    public static final int BUTTON_UNLOCK = 6;
    /** Bar upgrades are buttons BUTTON_UPGRADE + their index. */
    public static final int BUTTON_UPGRADE = 100;
    /** Supplies are buttons BUTTON_SUPPLY + their index, only sold after {@link #unlockSupplier}. */
    public static final int BUTTON_SUPPLY = 200;

    /** One-time fee to sign with the supplier, unlocking wholesale prices. */
    public static final int SUPPLIER_PRICE = 5000;

    /**
     * Indices into data; each money value takes two slots, the low 15 bits and the bits above
     * them.
     */
    public static final int DATA_BALANCE_LOW = 0;
    public static final int DATA_BALANCE_HIGH = 1;
    public static final int DATA_LINKED = 2;
    public static final int DATA_TILL_LOW = 3;
    public static final int DATA_TILL_HIGH = 4;
    public static final int DATA_SUPPLIER = 5;
    public static final int DATA_UPGRADES = 6;
    /**
     * One slot per upgrade follows the six fixed ones, so the count grows with the upgrade enum.
     */
    public static final int DATA_COUNT = DATA_UPGRADES + BarUpgrades.Upgrade.values().length;

    /**
     * Kept in 0..MAX_BALANCE by add() and loadAdditional; each spending path subtracts only after
     * checking that the balance covers the price.
     */
    public int balance;
    /** Bought the supplier's deal, enabling {@link #buySupply}. */
    public boolean supplier;
    @Nullable
    public UUID owner;

    /** The register this safe drives, re-found when it goes missing (broken, unloaded, moved). */
    @Nullable
    private BlockPos registerPos;
    /**
     * Starts far in the past so the first register() call at game time 0 or later rescans at once.
     */
    private long registerCheckedAt = -1000;

    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Each read goes through register(), so the menu sees the link and till as they are
            // now, while the rescan itself still happens at most every 40 ticks.
            CashRegisterEntity r = register();
            return switch (index) {
                // Example: a balance of 100,000 gives low 100,000 & 32767 = 1,696 and high 100,000
                // >> 15 = 3, and SafeMenu rebuilds 3 << 15 | 1,696.
                case DATA_BALANCE_LOW -> balance & 0x7FFF;
                case DATA_BALANCE_HIGH -> balance >> 15;
                case DATA_LINKED -> r == null ? 0 : 1;
                case DATA_TILL_LOW -> r == null ? 0 : r.till & 0x7FFF;
                case DATA_TILL_HIGH -> r == null ? 0 : r.till >> 15;
                case DATA_SUPPLIER -> supplier ? 1 : 0;
                // The length check yields 0 for slots past the register's upgrades array, and
                // every upgrade slot reads 0 when no register is linked.
                default -> r != null && index - DATA_UPGRADES < r.upgrades.length
                        ? r.upgrades[index - DATA_UPGRADES] : 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Read-only: values are never set from the client.
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public SafeEntity(BlockPos pos, BlockState state) {
        super(Dratavia.SAFE_ENTITY.get(), pos, state);
    }

    /** Ownerless safes belong to whoever finds them. */
    public boolean mayUse(Player player) {
        // Besides the owner and anyone at an ownerless safe, a player in creative mode with
        // permission level 2 may also use it.
        return owner == null || owner.equals(player.getUUID())
                || (player.getAbilities().instabuild && player.hasPermissions(2));
    }

    /**
     * The register this safe is bolted to: checked every two seconds and re-found within
     * {@link #LINK_RANGE} when the remembered one is no longer there.
     */
    @Nullable
    public CashRegisterEntity register() {
        if (level == null) return null;
        long now = level.getGameTime();
        // 40 game ticks is two seconds; between checks the cached position is only looked up, not
        // checked for range.
        if (now - registerCheckedAt >= 40) {
            registerCheckedAt = now;
            // The cached register is kept only while its position is loaded, within range on each
            // axis and still holds a cash register.
            if (registerPos != null && level.isLoaded(registerPos)
                    && Math.abs(registerPos.getX() - worldPosition.getX()) <= LINK_RANGE
                    && Math.abs(registerPos.getY() - worldPosition.getY()) <= LINK_RANGE / 4
                    && Math.abs(registerPos.getZ() - worldPosition.getZ()) <= LINK_RANGE
                    && level.getBlockEntity(registerPos) instanceof CashRegisterEntity r) {
                return r;
            }
            BlockPos before = registerPos;
            registerPos = null;
            CashRegisterEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            // Scans every loaded position in the box and keeps the nearest register by squared
            // distance; on a tie the first one found wins because the comparison is strict.
            for (BlockPos p : BlockPos.betweenClosed(
                    worldPosition.offset(-LINK_RANGE, -LINK_RANGE / 4, -LINK_RANGE),
                    worldPosition.offset(LINK_RANGE, LINK_RANGE / 4, LINK_RANGE))) {
                if (level.isLoaded(p) && level.getBlockEntity(p) instanceof CashRegisterEntity r) {
                    double d = p.distSqr(worldPosition);
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = r;
                        registerPos = p.immutable();
                    }
                }
            }
            // Marks the entity changed only when the link moved or was lost, so the saved position
            // stays current without dirtying it on every scan.
            if (!java.util.Objects.equals(before, registerPos)) setChanged();
            return best;
        }
        // Between rescans the remembered position is returned if a register is still there, else
        // null until the next scan.
        return registerPos != null && level.getBlockEntity(registerPos) instanceof CashRegisterEntity r
                ? r : null;
    }

    public void button(Player player, int button) {
        // Every action is refused for a player that mayUse rejects, even if the menu passed the
        // click on.
        if (level == null || !mayUse(player)) {
            return;
        }
        switch (button) {
            case BUTTON_DEPOSIT -> deposit(player);
            case BUTTON_WITHDRAW_1 -> withdraw(player, 1);
            case BUTTON_WITHDRAW_10 -> withdraw(player, 10);
            case BUTTON_WITHDRAW_64 -> withdraw(player, 64);
            case BUTTON_WITHDRAW_ALL -> withdraw(player, balance);
            case BUTTON_TILL -> {
                // Pull the linked register's till into the safe.
                CashRegisterEntity r = register();
                if (r != null && r.till > 0) {
                    add(r.till);
                    // The message reads the till before it is zeroed; the register is then synced
                    // because its own state changed.
                    player.displayClientMessage(Component.literal("Moved $" + r.till + " from the till"), true);
                    r.till = 0;
                    r.sync();
                }
            }
            case BUTTON_UNLOCK -> unlockSupplier(player);
            default -> {
                // Supply ids are tested first because they also pass the upgrade test: 203 buys
                // supply 3, 105 buys upgrade 5.
                if (button >= BUTTON_SUPPLY) {
                    buySupply(player, button - BUTTON_SUPPLY);
                } else if (button >= BUTTON_UPGRADE) {
                    buyUpgrade(player, button - BUTTON_UPGRADE);
                }
            }
        }
        // Runs after every accepted button, including ids that changed nothing.
        sync();
    }

    private void add(int dollars) {
        // Widening to long stops an int overflow, negative amounts add nothing and the sum is
        // capped: 999,999,000 plus 5,000 leaves 999,999,999.
        balance = (int) Math.min(MAX_BALANCE, (long) balance + Math.max(0, dollars));
    }

    public void deposit(Player player) {
        int total = 0;
        // Empties every cash stack from all inventory slots before crediting, so the whole count
        // moves in one deposit.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(Dratavia.CASH.get())) {
                total += stack.getCount();
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
        if (total == 0) {
            player.displayClientMessage(Component.literal("No cash on you"), true);
        } else {
            add(total);
            level.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_CLOSE,
                    SoundSource.BLOCKS, 0.5F, 1.4F);
            player.displayClientMessage(Component.literal("Deposited $" + total), true);
        }
    }

    /** Takes as much of {@code dollars} as actually fits in the inventory, keeping the rest. */
    public void withdraw(Player player, int dollars) {
        // Clamps the request to the balance; BUTTON_WITHDRAW_ALL passes the balance itself.
        dollars = Math.min(dollars, balance);
        if (dollars <= 0) return;
        int given = 0;
        // Full stacks first, breaking as soon as one does not fit: never mints or voids cash.
        for (int remaining = dollars; remaining > 0; ) {
            int n = Math.min(64, remaining);
            ItemStack cash = new ItemStack(Dratavia.CASH.get(), n);
            remaining -= n;
            // Inventory.add shrinks the stack by what it placed, so n minus the leftover is what
            // the player got. Example: 150 dollars tries 64, 64, 22; if only 40 of the second
            // stack fit, given is 104, the loop stops and 46 stay in the safe.
            player.getInventory().add(cash);
            given += n - cash.getCount();
            if (!cash.isEmpty()) break;
        }
        // Only what was actually handed out leaves the balance.
        balance -= given;
        if (given < dollars) {
            player.displayClientMessage(Component.literal(given == 0
                    ? "No room in your inventory"
                    : "Took $" + given + ": your inventory is full, the rest stays in the safe"), true);
        }
        if (given != 0) {
            level.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.BLOCKS, 0.5F, 1.4F);
        }
    }

    /** Buys the next level of a bar upgrade out of the safe and applies it to the linked register.
     *  Returns whether a level was bought. */
    public boolean buyUpgrade(Player player, int index) {
        if (index < 0 || index >= BarUpgrades.Upgrade.values().length) return false;
        BarUpgrades.Upgrade u = BarUpgrades.Upgrade.values()[index];
        CashRegisterEntity r = register();
        if (r == null) {
            player.displayClientMessage(Component.literal("No cash register within " + LINK_RANGE + " blocks"), true);
            return false;
        }
        // The price depends on the current level; a negative price means no further level is on
        // sale, and the call fails without a message.
        int price = u.price(r.upgrades[index]);
        if (price < 0) return false;
        if (balance < price) {
            player.displayClientMessage(Component.literal("Not enough in the safe ($" + price + " needed)"), true);
            return false;
        }
        balance -= price;
        // The level lives on the register, not the safe, so it is raised and synced there; the
        // safe's own sync follows in button().
        r.upgrades[index]++;
        r.sync();
        level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.6F, 1.2F);
        player.displayClientMessage(Component.literal(u.title + " bought (level " + r.upgrades[index] + ")"), true);
        return true;
    }

    /** Signs the supplier for {@link #SUPPLIER_PRICE}, unlocking wholesale stock. */
    public boolean unlockSupplier(Player player) {
        // A second purchase is refused without a message.
        if (supplier) return false;
        if (balance < SUPPLIER_PRICE) {
            player.displayClientMessage(Component.literal("Not enough in the safe ($" + SUPPLIER_PRICE + " needed)"), true);
            return false;
        }
        balance -= SUPPLIER_PRICE;
        supplier = true;
        level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.6F, 1.4F);
        player.displayClientMessage(Component.literal("Supplier deal signed: wholesale prices unlocked"), true);
        return true;
    }

    /** Buys one supply for its price from the safe; what does not fit is dropped. */
    public boolean buySupply(Player player, int index) {
        if (!supplier) {
            player.displayClientMessage(Component.literal("Sign the supplier's deal first ($" + SUPPLIER_PRICE + ")"), true);
            return false;
        }
        List<BarUpgrades.Supply> list = BarUpgrades.supplies();
        if (index < 0 || index >= list.size()) return false;
        BarUpgrades.Supply supply = list.get(index);
        if (balance < supply.price()) {
            player.displayClientMessage(Component.literal("Not enough in the safe ($" + supply.price() + " needed)"), true);
            return false;
        }
        balance -= supply.price();
        // A fresh stack comes from the supply's factory for each purchase; if the inventory add
        // reports failure, the stack is dropped at the player instead.
        ItemStack stack = supply.stack().get();
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.5F, 1.0F);
        return true;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.dratavia.safe");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The server-side menu shares this safe's live data object; the client-side menu builds
        // its own from the buffer.
        return new SafeMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Balance", balance);
        tag.putBoolean("Supplier", supplier);
        if (owner != null) tag.putUUID("Owner", owner);
        // The register position is stored packed into one long and restored with BlockPos.of.
        if (registerPos != null) tag.putLong("Register", registerPos.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamps loaded balances into 0..MAX_BALANCE so the 15-bit split and add() stay in range.
        balance = Math.max(0, Math.min(MAX_BALANCE, tag.getInt("Balance")));
        supplier = tag.getBoolean("Supplier");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        registerPos = tag.contains("Register") ? BlockPos.of(tag.getLong("Register")) : null;
    }
}
