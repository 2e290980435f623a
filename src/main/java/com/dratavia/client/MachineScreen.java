/*
 * Draws the container screen for `MachineMenu` in two modes chosen by `menu.still`. The still mode
 * has a 400-tick cycle, an amber liquid colour and no hops slot; the other mode has a 300-tick
 * cycle and shows hops. Panels and slot frames are painted with solid fills, and only the progress
 * arrow comes from the furnace texture. Menu data index 0 is cycle progress, 1 is stored heat in
 * ticks and 2 is the liquid level from 0 to 4.
 */
package com.dratavia.client;

import com.dratavia.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class MachineScreen extends AbstractContainerScreen<MachineMenu> {
    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/furnace.png");

    public MachineScreen(MachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = 176; imageHeight = 190; inventoryLabelY = 96;
    }

    /**
     * Draws a slot frame with a dark top-left edge and a light bottom-right edge around a 16x16
     * grey interior at screen-relative (x, y).
     */
    private void slot(GuiGraphics g, int x, int y) {
        g.fill(leftPos + x - 1, topPos + y - 1, leftPos + x + 17, topPos + y + 17, 0xFF373737);
        g.fill(leftPos + x, topPos + y, leftPos + x + 17, topPos + y + 17, 0xFFFFFFFF);
        g.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, 0xFF8B8B8B);
    }

    @Override protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        g.fill(leftPos, topPos, leftPos + 176, topPos + 190, 0xFF373737);
        g.fill(leftPos + 1, topPos + 1, leftPos + 175, topPos + 189, 0xFFFFFFFF);
        g.fill(leftPos + 3, topPos + 3, leftPos + 173, topPos + 187, 0xFFC6C6C6);
        g.fill(leftPos + 5, topPos + 18, leftPos + 171, topPos + 90, 0xFFC6C6C6);
        g.fill(leftPos + 5, topPos + 92, leftPos + 171, topPos + 184, 0xFFC6C6C6);
        // Dark well for the liquid gauge; the tooltip hover area in `render` uses the same bounds.
        g.fill(leftPos + 110, topPos + 29, leftPos + 130, topPos + 69, 0xFF373737);
        int progress = menu.data.get(0);
        int total = menu.still ? 400 : 300;
        g.blit(BG, leftPos + 78, topPos + 69, 79, 34, 24, 17);
        // Filled arrow width is `progress * 24 / total`, capped at 24; for example, 150 of 300
        // ticks gives 12 pixels.
        g.blit(BG, leftPos + 78, topPos + 69, 176, 14, Math.min(24, progress * 24 / total), 17);
        int liquid = Math.min(4, menu.data.get(2));
        // Each liquid unit is 8 pixels tall, and the gauge grows upward from a bottom edge at y
        // 66.
        GuiWater.draw(g, leftPos + 113, topPos + 66 - liquid * 8, 14, liquid * 8, menu.still ? 0xE3BE6F : 0xD79A38);
        for (int[] p : new int[][]{{18,33},{50,33},{18,65},{50,65},{144,46}}) slot(g, p[0], p[1]);
        if (!menu.still) slot(g, 82, 33);
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) slot(g, 8 + col * 18, 108 + row * 18);
        for (int col = 0; col < 9; col++) slot(g, 8 + col * 18, 166);
    }

    @Override protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, 0xFF404040, false);
        g.drawString(font, playerInventoryTitle, 8, 96, 0xFF404040, false);
        g.drawString(font, "Water", 12, 22, 0xFF404040, false);
        g.drawString(font, menu.still ? "Input" : "Grain", 46, 22, 0xFF404040, false);
        if (!menu.still) g.drawString(font, "Hops", 80, 22, 0xFF404040, false);
        g.drawString(font, "Fuel", 17, 54, 0xFF404040, false);
        g.drawString(font, "Glass", 46, 54, 0xFF404040, false);
        g.drawString(font, "Output", 131, 35, 0xFF404040, false);
        int p = menu.data.get(0);
        int total = menu.still ? 400 : 300;
        // Remaining time is rounded up to whole seconds: at 290 of 300 ticks, (10 + 19) / 20 = 1
        // s.
        g.drawString(font, p >= total ? "Ready" : p > 0 ? ((total - p + 19) / 20) + "s" : "Idle", 78, 54, 0xFF404040, false);
    }

    @Override public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        renderTooltip(g, mx, my);
        if (isHovering(110, 29, 20, 40, mx, my))
            g.renderTooltip(font, Component.literal("Liquid: " + menu.data.get(2) + " / 4"), mx, my);
        // The stored-heat hint only appears while fuel slot 3 is empty; the heat value is
        // converted from ticks to seconds by dividing by 20.
        if (isHovering(18, 65, 16, 16, mx, my) && !menu.getSlot(3).hasItem())
            g.renderTooltip(font, Component.literal("Coal / charcoal \u2014 stored heat: " + menu.data.get(1) / 20 + "s"), mx, my);
    }
}
