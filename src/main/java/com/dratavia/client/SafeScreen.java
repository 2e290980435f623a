/*
 * Shows the office safe as three tabs (money, upgrades, supplies) drawn on one screen. init builds
 * every button once and files it under its page. refresh shows only the buttons of the selected
 * tab and disables that tab's own button as the marker. Each tick, containerTick reads the synced
 * menu values (balance, till, linked register, upgrade levels and supplier flag) to set labels and
 * which buttons are enabled. Buttons send ids through the inventory-button click: 0 to 5 for
 * money, 6 for the supplier deal, 100 plus an upgrade ordinal, and 200 plus a supply index for
 * clicks on supply boxes.
 */
package com.dratavia.client;

import com.dratavia.BarUpgrades;
import com.dratavia.SafeMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The office safe, with three tabs on one screen: money, upgrades and supplies.
 */
public class SafeScreen extends AbstractContainerScreen<SafeMenu> {
    private static final int TEXT = 0x404040;
    /**
     * Static, so the last chosen tab is shared by every SafeScreen and is still selected the next
     * time the safe opens.
     */
    private static int tab = 0;

    private final List<Button> tabs = new ArrayList<>();
    /**
     * Indexed by tab number. refresh toggles visibility on exactly these lists.
     */
    private final List<Button>[] pages = new List[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
    /**
     * Holds one button per upgrade in enum order, so index i lines up with menu.upgrade(i) in
     * containerTick.
     */
    private final List<Button> buy = new ArrayList<>();
    private Button till, unlock;

    public SafeScreen(SafeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void init() {
        super.init();
        // init can run again on the same screen, for example when the window is resized. The lists
        // are emptied first so they only hold the widgets just added.
        tabs.clear();
        buy.clear();
        for (var p : pages) p.clear();

        String[] names = {"Money", "Upgrades", "Supplies"};
        // Three tab buttons, each 52 wide and 55 apart, starting at x 7.
        for (int i = 0; i < 3; i++) {
            final int selected = i;
            tabs.add(addRenderableWidget(Button.builder(Component.literal(names[i]), b -> {
                tab = selected;
                refresh();
            }).bounds(leftPos + 7 + i * 55, topPos + 17, 52, 16).build()));
        }

        // Money
        page(0, Button.builder(Component.literal("Deposit all cash"), b -> press(0))
                .bounds(leftPos + 8, topPos + 62, 160, 20).build());
        // Withdraw buttons send ids 1 to 4. The labels name the amounts, and the server-side menu
        // decides what each id pays out.
        page(0, Button.builder(Component.literal("$1"), b -> press(1)).bounds(leftPos + 8, topPos + 98, 38, 20).build());
        page(0, Button.builder(Component.literal("$10"), b -> press(2)).bounds(leftPos + 48, topPos + 98, 38, 20).build());
        page(0, Button.builder(Component.literal("$64"), b -> press(3)).bounds(leftPos + 88, topPos + 98, 38, 20).build());
        page(0, Button.builder(Component.literal("All"), b -> press(4)).bounds(leftPos + 128, topPos + 98, 40, 20).build());
        // Kept as a field because containerTick rewrites its label and enabled state from the till
        // and register link.
        till = page(0, Button.builder(Component.literal("Empty the till into the safe"), b -> press(5))
                .bounds(leftPos + 8, topPos + 134, 160, 20).build());

        // Upgrades
        BarUpgrades.Upgrade[] ups = BarUpgrades.Upgrade.values();
        // Each upgrade row is 20 px high starting at y 37, matching the rows in renderLabels and
        // the tooltip hit test. For example, the third upgrade (i = 2) sits at y 77 and sends id
        // 102.
        for (int i = 0; i < ups.length; i++) {
            final int u = i;
            buy.add(page(1, Button.builder(Component.empty(), b -> press(100 + u))
                    .bounds(leftPos + 112, topPos + 37 + i * 20, 56, 18).build()));
        }

        // Supplies
        unlock = page(2, Button.builder(Component.literal("Sign the supplier's deal \u00b7 $5000"),
                b -> press(6)).bounds(leftPos + 8, topPos + 112, 160, 20).build());

        // Applies the current, possibly remembered, tab to the freshly built buttons.
        refresh();
    }

    /**
     * Registers the widget and files it under its page. It returns the same button so callers can
     * keep it in a field.
     */
    private Button page(int page, Button b) {
        pages[page].add(addRenderableWidget(b));
        return b;
    }

    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Clamps out-of-range input to the nearest tab, so 5 selects 2 and -1 selects 0.
     */
    public void selectTab(int page) { tab = Math.max(0, Math.min(2, page)); refresh(); }

    private void refresh() {
        for (int i = 0; i < 3; i++) {
            tabs.get(i).active = i != tab;
            // Hides the other pages' buttons instead of removing them, so switching tabs never
            // rebuilds widgets.
            for (Button b : pages[i]) b.visible = i == tab;
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Overrides what refresh set: the deal button shows only on the Supplies tab, and only
        // until the supplier flag is set.
        unlock.visible = tab == 2 && !menu.supplier();
        // The 5000 threshold matches the price printed on the button and the balance colour on the
        // Supplies page.
        unlock.active = menu.balance() >= 5000;
        // Needs a linked register with a positive till, so an empty or missing till can't be
        // emptied.
        till.active = menu.linked() && menu.till() > 0;
        till.setMessage(Component.literal(menu.linked()
                ? "Empty the till ($" + menu.till() + ")" : "No register nearby"));

        BarUpgrades.Upgrade[] ups = BarUpgrades.Upgrade.values();
        for (int i = 0; i < ups.length; i++) {
            // A negative price from price(level) means no further level. The button then reads
            // "Maxed" and stays disabled.
            int price = ups[i].price(menu.upgrade(i));
            buy.get(i).setMessage(Component.literal(price < 0 ? "Maxed" : "$" + price));
            buy.get(i).active = menu.linked() && price >= 0 && menu.balance() >= price;
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        g.blit(CashRegisterScreen.TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        // Supplies page: one box per supply, dimmed when the safe can't pay for it.
        if (tab == 2 && menu.supplier()) {
            List<BarUpgrades.Supply> list = BarUpgrades.supplies();
            for (int i = 0; i < list.size(); i++) {
                // The boxes wrap nine to a row, each 18 px. For example, i = 10 lands in column 1,
                // row 1, at offset (25, 55).
                int x = leftPos + 7 + (i % 9) * 18, y = topPos + 37 + (i / 9) * 18;
                g.blit(CashRegisterScreen.TEXTURE, x, y, 176, 0, 18, 18);
                g.renderItem(list.get(i).stack().get(), x + 1, y + 1);
                // Greys the box when the balance is below its price. Depth 300 puts the fill above
                // the item icon just drawn.
                if (menu.balance() < list.get(i).price())
                    g.fill(x + 1, y + 1, x + 17, y + 17, 300, 0x908B8B8B);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, TEXT, false);
        // Tab 2 falls to default, which shows either the buy list or the deal text depending on
        // menu.supplier().
        switch (tab) {
            case 0 -> {
                g.drawString(font, "Balance", 8, 40, TEXT, false);
                g.drawString(font, "$" + menu.balance(), 8, 50, 0x2E7D32, false);
                g.drawString(font, "Withdraw", 8, 88, TEXT, false);
                g.drawString(font, "Pays for upgrades and supplies", 8, 122, 0x707070, false);
            }
            case 1 -> {
                BarUpgrades.Upgrade[] ups = BarUpgrades.Upgrade.values();
                for (int i = 0; i < ups.length; i++) {
                    int lvl = menu.upgrade(i);
                    int y = 37 + i * 20;
                    g.drawString(font, ups[i].title, 8, y + 1, TEXT, false);
                    StringBuilder pips = new StringBuilder();
                    // Draws one pip per possible level, filled up to the current level. For
                    // example, level 2 of 4 draws ■■□□.
                    for (int k = 0; k < ups[i].maxLevel(); k++) pips.append(k < lvl ? "\u25a0" : "\u25a1");
                    g.drawString(font, pips.toString(), 8, y + 10, lvl > 0 ? 0x2E7D32 : 0x909090, false);
                }
                // Buy buttons also need a linked register, so this warning explains why they stay
                // disabled.
                if (!menu.linked()) g.drawString(font, "Place a cash register nearby", 8, 158, 0xB71C1C, false);
            }
            default -> {
                if (menu.supplier()) {
                    g.drawString(font, "Click to buy \u00b7 $" + menu.balance() + " in the safe", 8, 150, 0x707070, false);
                } else {
                    g.drawString(font, "A wholesaler will deliver", 8, 42, TEXT, false);
                    g.drawString(font, "bottles, smokes and glassware", 8, 53, TEXT, false);
                    g.drawString(font, "at a third of the shelf price,", 8, 64, TEXT, false);
                    g.drawString(font, "but only after you sign a", 8, 75, TEXT, false);
                    g.drawString(font, "one-off deal.", 8, 86, TEXT, false);
                    g.drawString(font, "$" + menu.balance() + " in the safe", 8, 142,
                            menu.balance() >= 5000 ? 0x2E7D32 : 0xB71C1C, false);
                }
            }
        }
    }

    /** Which supply box is under the pointer, if the cursor is on the supplier's list at all. */
    private int supplyAt(double mx, double my) {
        // Repeats renderBg's grid maths so the hit boxes match the drawn boxes. It returns -1 when
        // nothing is hit or the list isn't shown.
        if (tab != 2 || !menu.supplier()) return -1;
        List<BarUpgrades.Supply> list = BarUpgrades.supplies();
        for (int i = 0; i < list.size(); i++) {
            int x = leftPos + 7 + (i % 9) * 18, y = topPos + 37 + (i / 9) * 18;
            if (mx >= x && mx < x + 18 && my >= y && my < y + 18) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int i = supplyAt(mx, my);
        // Only a left click on a box counts. The boxes aren't Button widgets, so the click sound
        // is played by hand here.
        if (i >= 0 && button == 0) {
            press(200 + i);
            if (minecraft != null)
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1));
            // Returning true stops the click from also reaching widgets underneath.
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);

        // A supply tooltip takes priority, and return skips the default slot tooltip for that
        // frame.
        int i = supplyAt(mouseX, mouseY);
        if (i >= 0) {
            BarUpgrades.Supply s = BarUpgrades.supplies().get(i);
            ItemStack stack = s.stack().get();
            g.renderComponentTooltip(font, List.of(stack.getHoverName(),
                    Component.literal("Buy for $" + s.price()).withStyle(menu.balance() >= s.price()
                            ? ChatFormatting.GREEN : ChatFormatting.RED)), mouseX, mouseY);
            return;
        }
        if (tab == 1) {
            BarUpgrades.Upgrade[] ups = BarUpgrades.Upgrade.values();
            for (int k = 0; k < ups.length; k++) {
                int y = topPos + 37 + k * 20;
                // The hover area covers the upgrade's title and pips, x 8 to 110, and stops just
                // before the buy button at x 112.
                if (mouseX >= leftPos + 8 && mouseX < leftPos + 110 && mouseY >= y && mouseY < y + 18) {
                    g.renderComponentTooltip(font, List.of(
                            Component.literal(ups[k].title),
                            Component.literal(ups[k].description).withStyle(ChatFormatting.GRAY),
                            Component.literal("Level " + menu.upgrade(k) + " of " + ups[k].maxLevel())
                                    .withStyle(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
                    return;
                }
            }
        }
        renderTooltip(g, mouseX, mouseY);
    }
}
