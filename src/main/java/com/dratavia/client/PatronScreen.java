/*
 * Shows what a patron has ordered (icon, name, price and a status line) with three buttons that
 * send button ids 0, 1 and 2 to the open menu through the game mode's inventory-button click.
 * Every tick the Serve button is enabled only while the menu reports WAITING and a product. Its
 * label reads "Pour it" whenever the state is AWAIT_SHOT. All order details come from the menu, so
 * the screen keeps no order state of its own.
 */
package com.dratavia.client;

import com.dratavia.BarPatron;
import com.dratavia.BarProducts;
import com.dratavia.PatronMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * What a patron has asked for, with buttons to serve them, turn them down or show them out.
 * Shots are served first and poured afterwards.
 */
public class PatronScreen extends AbstractContainerScreen<PatronMenu> {
    private static final int TEXT = 0x404040;

    /**
     * Kept as a field so containerTick can change its enabled state and label after init has built
     * it.
     */
    private Button serve;

    public PatronScreen(PatronMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set before init, because super.init centres the panel from imageWidth and imageHeight to
        // get leftPos and topPos.
        this.imageWidth = 176;
        this.imageHeight = 90;
    }

    @Override
    protected void init() {
        super.init();
        // The ids are 0 for Serve, 1 for Not today and 2 for Show out. The three buttons sit side
        // by side from x 8 to 168 inside the 176-wide panel.
        serve = addRenderableWidget(Button.builder(Component.literal("Serve"), b -> press(0))
                .bounds(leftPos + 8, topPos + 62, 54, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Not today"), b -> press(1))
                .bounds(leftPos + 64, topPos + 62, 52, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Show out"), b -> press(2))
                .bounds(leftPos + 118, topPos + 62, 50, 20).build());
    }

    private void press(int id) {
        // Does nothing if the client has no game mode, so a press outside a world sends nothing.
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-evaluated each tick because the state and product are read from the menu and can
        // change while the screen is open.
        serve.active = menu.state() == BarPatron.State.WAITING && menu.product() != null;
        serve.setMessage(Component.literal(menu.state() == BarPatron.State.AWAIT_SHOT ? "Pour it" : "Serve"));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // Uses the strip that starts at v 166 of the shared register texture as this panel's
        // 176x90 background.
        g.blit(CashRegisterScreen.TEXTURE, leftPos, topPos, 0, 166, imageWidth, imageHeight);
        // Draws an 18x18 slot frame. The icon below is offset one pixel inside it, at x 8 and y
        // 22.
        g.blit(CashRegisterScreen.TEXTURE, leftPos + 7, topPos + 21, 176, 0, 18, 18);
        BarProducts.Product p = menu.product();
        if (p != null) g.renderItem(p.icon(), leftPos + 8, topPos + 22);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, TEXT, false);
        BarProducts.Product p = menu.product();
        if (p == null) {
            g.drawString(font, "Still deciding...", 30, 26, TEXT, false);
            return;
        }
        boolean shot = menu.shot();
        // Builds the prefix from the product kind. For example, a SPIRIT served as a shot gives "A
        // shot of ", sold as a bottle it gives "A bottle of ", CIGARETTES get no prefix and any
        // other kind gets "One ".
        String what = switch (p.kind()) {
            case BEER, WINE -> "A bottle of ";
            case SPIRIT -> shot ? "A shot of " : "A bottle of ";
            case CIGARETTES -> "";
            default -> "One ";
        };
        g.drawString(font, what + p.name().getString(), 30, 22, TEXT, false);
        // The price depends on the shot flag, so the same spirit can show two different prices.
        g.drawString(font, "$" + p.price(shot) + (shot ? " \u00b7 in a shot glass" : ""), 30, 33, 0x707070, false);

        String status = menu.state() == BarPatron.State.AWAIT_SHOT
                ? "Set a shot glass near them and pour it"
                : shot ? "Serve, then pour it for them" : "Taken from your inventory";
        g.drawString(font, status, 8, 48, TEXT, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // Draws tooltips after super.render so they appear on top of the widgets.
        renderTooltip(g, mouseX, mouseY);
    }
}
