/*
 * Builds the client screen where a cash register's owner runs the bar, split into five tabs
 * (Store, Stock, Seats, Pub, Staff). init creates the tab buttons and each page's buttons once and
 * records which page owns them. refresh then shows only the current tab's page. Each tick,
 * containerTick rewrites button labels and enabled states from the synced menu values. renderBg
 * and renderLabels draw the current tab's product grid and text. Every action, including clicks on
 * product slots, is sent with press as an inventory button id on the menu's container.
 */
package com.dratavia.client;

import com.dratavia.BarProducts;
import com.dratavia.CashRegisterEntity;
import com.dratavia.CashRegisterMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

/** The cash register's owner panel, over five tabs. Actions are sent to the
 *  server as inventory button ids. */
public class CashRegisterScreen extends AbstractContainerScreen<CashRegisterMenu> {
    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("dratavia", "textures/gui/cash_register.png");
    private static final int TEXT = 0x404040;

    /**
     * Static, so the chosen tab is shared by every instance and is still selected when the
     * register is reopened.
     */
    private static int tab;
    private final List<Button> tabs = new ArrayList<>();
    /**
     * One button list per tab, indexed like the tab buttons (0 Store through 4 Staff); refresh
     * toggles visibility per list.
     */
    private final List<Button>[] pages = new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
            new ArrayList<>(), new ArrayList<>()};
    /**
     * These buttons keep references because containerTick changes their text or enabled state
     * every tick.
     */
    private Button openButton, less, more, collect, staffButton, styleButton;

    public CashRegisterScreen(CashRegisterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 166;
    }

    @Override
    protected void init() {
        // init can run more than once for the same screen, for example on resize, so both lists
        // are emptied before the widgets are rebuilt; otherwise stale buttons would still be
        // toggled.
        super.init();
        tabs.clear();
        for (List<Button> page : pages) page.clear();

        String[] names = {"Store", "Stock", "Seats", "Pub", "Staff"};
        for (int i = 0; i < 5; i++) {
            final int t = i;
            // Tab buttons are 31 wide on a 33 pixel pitch, so tab 4 starts at leftPos + 139 and
            // ends at leftPos + 170, inside the 176 wide panel.
            tabs.add(addRenderableWidget(Button.builder(Component.literal(names[i]),
                            b -> { tab = t; refresh(); })
                    .bounds(leftPos + 7 + i * 33, topPos + 17, 31, 16).build()));
        }

        // The empty label is filled in by containerTick. Button ids sent: 0 open/close, 1 and 2
        // capacity down/up, 3 collect, 7 stock all, 8 clear stock, 4 door, 5 seats, 6 clear seats,
        // 10 customer style, 9 staff, and 100 plus a product index for the stock grid.
        openButton = page(0, Button.builder(Component.empty(), b -> press(0))
                .bounds(leftPos + 8, topPos + 52, 160, 20).build());
        less = page(0, Button.builder(Component.literal("-"), b -> press(1))
                .bounds(leftPos + 126, topPos + 80, 20, 18).build());
        more = page(0, Button.builder(Component.literal("+"), b -> press(2))
                .bounds(leftPos + 148, topPos + 80, 20, 18).build());
        collect = page(0, Button.builder(Component.literal("Collect"), b -> press(3))
                .bounds(leftPos + 116, topPos + 124, 52, 20).build());

        page(1, Button.builder(Component.literal("Stock all"), b -> press(7))
                .bounds(leftPos + 8, topPos + 100, 79, 20).build());
        page(1, Button.builder(Component.literal("Clear"), b -> press(8))
                .bounds(leftPos + 89, topPos + 100, 79, 20).build());

        page(2, Button.builder(Component.literal("Select door"), b -> press(4))
                .bounds(leftPos + 8, topPos + 52, 160, 20).build());
        page(2, Button.builder(Component.literal("Add / remove seats"), b -> press(5))
                .bounds(leftPos + 8, topPos + 92, 110, 20).build());
        page(2, Button.builder(Component.literal("Clear"), b -> press(6))
                .bounds(leftPos + 120, topPos + 92, 48, 20).build());

        styleButton = page(3, Button.builder(Component.empty(), b -> press(10))
                .bounds(leftPos + 8, topPos + 118, 160, 20).build());

        staffButton = page(4, Button.builder(Component.empty(), b -> press(9))
                .bounds(leftPos + 8, topPos + 66, 160, 20).build());

        refresh();
    }

    private Button page(int page, Button button) {
        // Registers the widget with the screen and files it under its page, so refresh can hide it
        // on other tabs.
        pages[page].add(addRenderableWidget(button));
        return button;
    }

    private void press(int id) {
        // Does nothing if there is no client game mode, so a click then sends no id.
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    public void selectTab(int page) {
        // Clamps to 0 to 4, so selectTab(7) opens Staff and selectTab(-1) opens Store.
        tab = Math.max(0, Math.min(4, page));
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < 5; i++) {
            // The current tab's own button is disabled to mark it as selected, and only that
            // page's buttons stay visible.
            tabs.get(i).active = i != tab;
            for (Button b : pages[i]) b.visible = i == tab;
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        openButton.setMessage(Component.literal(menu.open() ? "Close the store" : "Open the store"));
        // Capacity can't go below 1 or above the menu's maximum, so the matching button is greyed
        // out at either limit.
        less.active = menu.capacity() > 1;
        more.active = menu.capacity() < menu.maxCapacity();
        collect.active = menu.till() > 0;
        staffButton.setMessage(Component.literal(menu.staffOff() ? "Call the barkeep in" : "Send the barkeep home"));
        staffButton.active = menu.barkeeps() > 0;
        // The synced style is clamped into the STYLES array before it is used as an index, so an
        // out-of-range value shows the first or last style instead of throwing.
        int style = Math.max(0, Math.min(CashRegisterEntity.STYLES.length - 1, menu.style()));
        styleButton.setMessage(Component.literal("Customers: " + CashRegisterEntity.STYLES[style]));
        // The customer style can only be changed while the store is closed and nobody is inside.
        styleButton.active = !menu.open() && menu.patrons() == 0;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // The panel is the top-left 176 by 166 of the texture; the stock grid uses the region to
        // its right.
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        if (tab == 1) {
            for (int i = 0; i < BarProducts.ALL.size(); i++) {
                // Products fill a 9 column grid of 18 pixel cells; index 10 lands in column 1, row
                // 1, at leftPos + 25, topPos + 57. productAt uses the same formula for hit
                // testing.
                int x = leftPos + 7 + i % 9 * 18, y = topPos + 39 + i / 9 * 18;
                g.blit(TEXTURE, x, y, 176, 0, 18, 18);
                g.renderItem(BarProducts.ALL.get(i).icon(), x + 1, y + 1);
                // Drawn at z 300 so the grey wash or the 6 by 6 corner sprite sits above the item
                // icon.
                if (!menu.stocked(i))
                    g.fill(x + 1, y + 1, x + 17, y + 17, 300, 0xB08B8B8B);
                else
                    g.blit(TEXTURE, x + 11, y + 1, 300, 194.0F, 0.0F, 6, 6, 256, 256);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates here are relative to the panel's top-left corner, not to the window.
        g.drawString(font, title, 8, 6, TEXT, false);
        switch (tab) {
            case 0 -> {
                g.drawString(font, "Store is ", 8, 40, TEXT, false);
                g.drawString(font, menu.open() ? "OPEN" : "CLOSED",
                        8 + font.width("Store is "), 40, menu.open() ? 0x2E7D32 : 0xB71C1C, false);
                g.drawString(font, "Max customers: " + menu.capacity(), 8, 85, TEXT, false);
                g.drawString(font, "Customers inside: " + menu.patrons(), 8, 104, TEXT, false);
                g.drawString(font, "Till: $" + menu.till(), 8, 130, TEXT, false);
                // The warning shows only while the store is open; a missing door takes priority
                // over empty stock.
                if (menu.open() && (!menu.hasDoor() || stockedCount() == 0))
                    g.drawString(font, !menu.hasDoor() ? "No door set (Seating tab)" : "Nothing in stock (Stock tab)",
                            8, 152, 0xB71C1C, false);
            }
            case 1 -> {
                g.drawString(font, stockedCount() + " of " + BarProducts.ALL.size() + " in stock", 8, 126, TEXT, false);
                g.drawString(font, "Customers only order these.", 8, 140, 0x707070, false);
            }
            case 3 -> pub(g);
            case 4 -> staff(g);
            // Also covers tab 2 (Seats), which has no case of its own.
            default -> {
                g.drawString(font, menu.hasDoor() ? "Door: linked" : "Door: none yet", 8, 40,
                        menu.hasDoor() ? TEXT : 0xB71C1C, false);
                g.drawString(font, "Seats: " + menu.seats(), 8, 80, TEXT, false);
                g.drawString(font, "Pick a wooden door, then bar", 8, 120, 0x707070, false);
                g.drawString(font, "stools or stairs to sit on.", 8, 131, 0x707070, false);
                g.drawString(font, "Sneak-click when done.", 8, 142, 0x707070, false);
            }
        }
    }

    private void staff(GuiGraphics g) {
        int n = menu.barkeeps();
        if (n == 0) {
            g.drawString(font, "No barkeep hired yet.", 8, 40, TEXT, false);
            g.drawString(font, "Hire one from a safe's", 8, 98, 0x707070, false);
            g.drawString(font, "Upgrades page.", 8, 109, 0x707070, false);
            return;
        }
        // The status word is drawn after the count text, offset by its width, so it can have its
        // own colour.
        g.drawString(font, (n == 1 ? "1 barkeep" : n + " barkeeps") + " · ", 8, 40, TEXT, false);
        g.drawString(font, menu.staffOff() ? "SENT HOME" : "ON SHIFT",
                8 + font.width((n == 1 ? "1 barkeep" : n + " barkeeps") + " · "), 40,
                menu.staffOff() ? 0xB71C1C : 0x2E7D32, false);
        g.drawString(font, menu.staffOff() ? "Off duty: no wages today." : "They serve beer and shots.", 8, 52, 0x707070, false);
        g.drawString(font, "Wages: $" + menu.wages() + " a day, at dawn", 8, 96, TEXT, false);
        g.drawString(font, menu.hasSafe() ? "Safe: $" + menu.safeBalance() : "No safe near the bar",
                8, 108, menu.hasSafe() ? TEXT : 0xB71C1C, false);
        g.drawString(font, "Till: $" + menu.till(), 8, 120, TEXT, false);
        g.drawString(font, "Paid from the safe first,", 8, 138, 0x707070, false);
        g.drawString(font, "then from the till.", 8, 149, 0x707070, false);
    }

    private void pub(GuiGraphics g) {
        // Reputation shown as one to five stars.
        int rep = menu.reputation();
        // Maps reputation to stars rounded to the nearest 20: rep 49 gives 59 / 20 = 2 stars, rep
        // 50 gives 3, rep 95 gives 5. The clamp keeps at least 1 star for low or negative values
        // and at most 5 for values above 100.
        int stars = Math.max(1, Math.min(5, (rep + 10) / 20));
        g.drawString(font, "Reputation ", 8, 39, TEXT, false);
        int x = 8 + font.width("Reputation ");
        for (int i = 0; i < 5; i++) {
            g.drawString(font, "\u2605", x, 39, i < stars ? 0xE0A800 : 0xA0A0A0, false);
            x += font.width("\u2605") + 1;
        }
        // The tiers step every 20 points from 80 down; anything under 20 gets the last phrase.
        g.drawString(font, rep >= 80 ? "Everyone's talking about it" : rep >= 60 ? "A popular spot"
                : rep >= 40 ? "A decent local" : rep >= 20 ? "Word is it's slow" : "Nobody wants to come",
                8, 50, 0x707070, false);

        g.drawString(font, "Today: " + menu.servedToday() + " served", 8, 64, TEXT, false);
        g.drawString(font, "Takings $" + menu.takingsToday() + " · tips $" + menu.tipsToday(), 8, 75, TEXT, false);
        if (menu.walkoutsToday() > 0)
            g.drawString(font, menu.walkoutsToday() + " walked out waiting", 8, 86, 0xB71C1C, false);
        g.drawString(font, "Happy customers come back.", 8, 100, 0x707070, false);
        // Matches the rule in containerTick for when the customer style button is enabled.
        g.drawString(font, !menu.open() && menu.patrons() <= 0 ? "Pick before you open the store" : "Close up and empty the pub to change",
                8, 142, 0x707070, false);
    }

    private int stockedCount() {
        int n = 0;
        // Counts only indexes inside BarProducts.ALL, so the result runs from 0 to the product
        // count.
        for (int i = 0; i < BarProducts.ALL.size(); i++)
            if (menu.stocked(i)) n++;
        return n;
    }

    private int productAt(double mouseX, double mouseY) {
        // Returns -1 off the Stock tab or when the pointer is outside every cell, so hovers and
        // clicks only count on visible slots.
        if (tab != 1) return -1;
        for (int i = 0; i < BarProducts.ALL.size(); i++) {
            int x = leftPos + 7 + i % 9 * 18, y = topPos + 39 + i / 9 * 18;
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int product = productAt(mouseX, mouseY);
        // Left clicks on a product slot are handled here and consumed before the base class sees
        // them. The click sound is played by hand because the slots are not Button widgets.
        if (product >= 0 && button == 0) {
            press(100 + product);
            if (minecraft != null)
                minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(
                                SoundEvents.UI_BUTTON_CLICK, 1.0F));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // A hovered product slot replaces the normal item tooltip; otherwise the base tooltip for
        // the hovered inventory slot is drawn.
        int product = productAt(mouseX, mouseY);
        if (product >= 0) {
            var p = BarProducts.ALL.get(product);
            java.util.List<Component> lines = new java.util.ArrayList<>();
            lines.add(p.name());
            // Products sold as shots list both the shot price and the bottle price; the rest show
            // one price under a label from priceLabel.
            lines.add(Component.literal(p.shots() ? "Shot $" + p.shot() + " ·Bottle $" + p.whole()
                    : priceLabel(p) + " $" + p.whole()).withStyle(ChatFormatting.GRAY));
            lines.add(Component.literal(menu.stocked(product) ? "In stock · click to remove" : "Not stocked · click to add")
                    .withStyle(menu.stocked(product) ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        } else {
            renderTooltip(g, mouseX, mouseY);
        }
    }

    static String priceLabel(BarProducts.Product p) {
        // This switch has no default, so every kind constant must be listed here or the code will
        // not compile.
        return switch (p.kind()) {
            case BEER, WINE, SPIRIT -> "Bottle";
            case COCKTAIL -> "Cocktail";
            case CIGAR -> "Cigar";
            case CIGARETTES -> "Pack";
        };
    }
}
