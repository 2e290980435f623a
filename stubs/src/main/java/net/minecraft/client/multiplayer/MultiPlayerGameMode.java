// Stand-in for Minecraft's MultiPlayerGameMode: only the members dratavia calls. Client and server
// share one JVM here, so the connection is the server side's own player, and what the host sends
// as packets is handed to its open menu, as the server's packet handler would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** The player this client plays as, on the server side. */
    public final ServerPlayer server;

    public MultiPlayerGameMode(Minecraft minecraft, ServerPlayer server) { this.server = server; }

    /** The server's open menu, when it is the one the client means and the player may use it. */
    private AbstractContainerMenu serverMenu(int containerId) {
        AbstractContainerMenu menu = server.containerMenu;
        return menu.containerId == containerId && !server.isSpectator() && menu.stillValid(server) ? menu : null;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverMenu(containerId);
        if (menu != null && menu.clickMenuButton(server, buttonId)) menu.broadcastChanges();
    }

    /** Clicks the slot in the client's menu at once, then in the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu client = player.containerMenu;
        if (client.containerId != containerId) return;
        client.clicked(slotId, button, type, player);
        AbstractContainerMenu menu = serverMenu(containerId);
        if (menu == null) return;
        if (menu != client) menu.clicked(slotId, button, type, server);
        menu.broadcastChanges();
    }
}
