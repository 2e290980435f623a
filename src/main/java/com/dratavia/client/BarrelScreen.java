/*
 * Draws the fermentation barrel's container screen from three synced menu data values: index 0 is
 * progress, 1 is the fluid amount out of 4, and 2 selects the liquid colour. renderBg paints the
 * texture and an extended strip, the tinted fluid column with scale marks, and a progress bar.
 * render then adds a status line derived from the same values, plus tooltips.
 */
package com.dratavia.client;

import com.dratavia.BarrelMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class BarrelScreen extends AbstractContainerScreen<BarrelMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dratavia", "textures/gui/fermentation_barrel.png");

    public BarrelScreen(BarrelMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The screen is 210 pixels tall, but the texture covers only 198, so renderBg fills the
        // remaining 12.
        imageWidth = 176;
        imageHeight = 210;
        inventoryLabelY = 110;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, 198, 256, 256);

        // Extend the background below the 198-pixel texture.
        g.fill(leftPos, topPos + 198, leftPos + 176, topPos + 210, 0xFF34291B);
        g.fill(leftPos + 1, topPos + 198, leftPos + 175, topPos + 209, 0xFFB49A68);
        g.fill(leftPos + 3, topPos + 198, leftPos + 173, topPos + 207, 0xFF6C4D30);

        int progress = menu.data.get(0);
        int fluid = menu.data.get(1);
        int type = menu.data.get(2);
        // Maps fluid 0..4 to 0..48 pixels, so 3 gives 36. The column's top sits at 76 - level, so
        // it grows upward from a fixed bottom.
        int level = fluid * 48 / 4;
        int color = switch (type) {
            case 1 -> 0xFF963B59; case 3 -> 0xFFB9A53E; case 4 -> 0xFFD69B28;
            case 5 -> 0xFFD8B24A; case 6 -> 0xFFC6802F; case 7 -> 0xFF593424;
            case 8 -> 0xFFD2AC55; case 11 -> 0xFF6C304A; case 12 -> 0xFFE2BE78;
            default -> 0xFF65275F;
        };
        GuiWater.draw(g, leftPos + 78, topPos + 76 - level, 16, level, color);
        // Marks at y = 36, 48, 60 and 72, one per 12-pixel fluid unit.
        for (int y = 36; y < 76; y += 12)
            g.fill(leftPos + 90, topPos + y, leftPos + 94, topPos + y + 1, 0xFFB6AC97);

        // Scales 1200 progress to 54 pixels with integer division, so 600 gives 27.
        int arrow = progress * 54 / 1200;
        g.fill(leftPos + 61, topPos + 84, leftPos + 61 + arrow, topPos + 88, 0xFFDFBC6D);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 7, 0xFFEBD9B5, false);
        g.drawString(font, playerInventoryTitle, 8, 110, 0xFFEBD9B5, false);
        g.drawString(font, Component.translatable("gui.dratavia.must"), 20, 22, 0xFFEBD9B5, false);
        g.drawString(font, Component.translatable("gui.dratavia.yeast"), 18, 52, 0xFFEBD9B5, false);
        g.drawString(font, Component.translatable("gui.dratavia.wine"), 138, 22, 0xFFEBD9B5, false);
        g.drawString(font, Component.translatable("gui.dratavia.bottles"), 110, 52, 0xFFEBD9B5, false);
    }

    private Component progressStatus() {
        // A value of 0 at index 2 is treated as idle, and the message then depends on whether slot
        // 3 holds an item.
        if (menu.data.get(2) == 0)
            return Component.literal(menu.getSlot(3).hasItem() ? "Ready to collect" : "Add must / wort + yeast");
        int remaining = Math.max(0, 1200 - menu.data.get(0));
        return Component.literal(remaining == 0 ? "Ready: add glass bottles"
                : "Fermenting: " + ((remaining + 19) / 20) + "s");
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        Component status = progressStatus();
        g.drawString(font, status, leftPos + (imageWidth - font.width(status)) / 2, topPos + 96, 0xFFEBD9B5, false);
        // Shows the fluid tooltip over the tank, shows nothing over the progress bar, and falls
        // back to the normal slot tooltip elsewhere.
        if (isHovering(76, 26, 20, 52, mouseX, mouseY))
            g.renderTooltip(font, Component.translatable("gui.dratavia.liquid", menu.data.get(1), 4), mouseX, mouseY);
        else if (!isHovering(59, 82, 58, 8, mouseX, mouseY))
            renderTooltip(g, mouseX, mouseY);
    }
}
