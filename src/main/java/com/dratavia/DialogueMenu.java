package com.dratavia;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/**
 * A conversation with a bar patron: the current {@link BarDialogue} node is synced to the client, and each response
 * is a menu button. Closing the menu ends the conversation.
 */
public class DialogueMenu extends AbstractContainerMenu {
    /** Index in {@link #data} of the current {@link BarDialogue} node id. */
    public static final int DATA_NODE = 0;
    public static final int DATA_COUNT = 1;

    public final ContainerData data;
    /** The entity id of the patron the conversation is with. */
    public final int entityId;

    /** Null on the client, where the conversation advances through {@link #data} instead. */
    private final BarPatron patron;

    /**
     * Client side. The entity id is read first, then the starting node; the buffer must hold them
     * in that order.
     */
    public DialogueMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        super(Dratavia.DIALOGUE_MENU.get(), containerId);
        this.entityId = buffer.readVarInt();
        this.patron = null;
        this.data = new SimpleContainerData(DATA_COUNT);
        this.data.set(DATA_NODE, buffer.readVarInt());
        // Registering the data slot carries node changes from the server to the client.
        addDataSlots(data);
    }

    /** Server side. */
    public DialogueMenu(int containerId, Inventory inventory, BarPatron patron, int node) {
        super(Dratavia.DIALOGUE_MENU.get(), containerId);
        this.entityId = patron.getId();
        this.patron = patron;
        this.data = new SimpleContainerData(DATA_COUNT);
        this.data.set(DATA_NODE, node);
        addDataSlots(data);
    }

    /** The current dialogue node. */
    public BarDialogue.Node node() {
        return BarDialogue.get(data.get(DATA_NODE));
    }

    /** Button {@code 91} leaves; any other id is passed to the patron, who returns the next node, or a negative value to end the conversation. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client the patron is null, so buttons are not handled there. A dead patron
        // ignores every button.
        if (patron == null || !patron.isAlive()) return false;
        if (id == BarDialogue.LEAVE) { // An explicit goodbye.
            player.closeContainer();
            return true;
        }
        int next = patron.answer(player, node(), id);
        if (next < 0) player.closeContainer();
        else data.set(DATA_NODE, next);
        return true;
    }

    /** However the menu closes, the conversation is over. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // This runs for every close, including the closes made by clickMenuButton.
        if (patron != null) patron.endDialogue(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY; // No slots to shift between.
    }

    /**
     * Always valid on the client. The distance is squared, so 64 is eight blocks squared.
     */
    @Override
    public boolean stillValid(Player player) {
        // The patron has to be alive and within eight blocks of the player.
        return patron == null || (patron.isAlive() && player.distanceToSqr(patron) <= 64);
    }
}
