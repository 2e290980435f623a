package com.dratavia;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/** The deal-screen container. Deliberately has no item slots: the patron's
 * order lives in data slots for the client to read, and the three buttons are
 * handled server-side on the patron itself. The (id, inventory, buf)
 * constructor builds the client side from the patron's entity id. */
public class PatronMenu extends AbstractContainerMenu {
    public static final int BUTTON_SERVE = 0;
    public static final int BUTTON_REFUSE = 1;
    public static final int BUTTON_SHOW_OUT = 2;

    public static final int DATA_ORDER = 0;
    public static final int DATA_SHOT = 1;
    public static final int DATA_STATE = 2;
    public static final int DATA_COUNT = 3;

    public final ContainerData data;
    public final int entityId;
    private final BarPatron patron;

    /**
     * Client side: only the entity id arrives. The order fields are filled later by data-slot
     * sync.
     */
    public PatronMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        super(Dratavia.PATRON_MENU.get(), id);
        this.entityId = buf.readVarInt();
        // With no patron here, clickMenuButton does nothing and stillValid always holds on the
        // client.
        this.patron = null;
        this.data = new SimpleContainerData(DATA_COUNT);
        addDataSlots(this.data);
    }

    public PatronMenu(int id, Inventory inventory, BarPatron patron) {
        super(Dratavia.PATRON_MENU.get(), id);
        this.entityId = patron.getId();
        this.patron = patron;
        // Server side reads the patron live on every sync. Writes are ignored.
        this.data = new ContainerData() {
            @Override
            public int get(int i) {
                return switch (i) {
                    case DATA_ORDER -> patron.order();
                    case DATA_SHOT -> patron.wantsShot() ? 1 : 0;
                    // Any index other than order and shot reports the state ordinal.
                    default -> patron.state().ordinal();
                };
            }

            @Override
            public void set(int i, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
        addDataSlots(this.data);
    }

    public BarProducts.Product product() {
        return BarProducts.get(data.get(DATA_ORDER));
    }

    public boolean shot() {
        return data.get(DATA_SHOT) != 0;
    }

    public BarPatron.State state() {
        // The synced index is clamped to the enum range, so a bad value such as 99 maps to the
        // last state instead of throwing.
        return BarPatron.State.values()[Math.max(0, Math.min(
                BarPatron.State.values().length - 1, data.get(DATA_STATE)))];
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (patron == null || !patron.isAlive()) return false;
        // Server-handled: the patron does the decision work, the menu just
        // carries the click home. Each response closes the deal screen.
        if (id == BUTTON_SERVE) {
            // Serve closes the screen only when it succeeds; a failed serve leaves it open.
            if (patron.serve(player)) player.closeContainer();
        } else if (id == BUTTON_REFUSE) {
            patron.refuse();
            player.closeContainer();
        } else if (id == BUTTON_SHOW_OUT) {
            patron.showOut();
            player.closeContainer();
        }
        // Unknown ids are swallowed without effect.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid on the client. The server requires a living patron within 8 blocks (64
        // squared).
        return patron == null || (patron.isAlive() && player.distanceToSqr(patron) <= 64);
    }
}
