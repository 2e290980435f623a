// Stand-in for Minecraft's GuiGraphics: only the members dratavia calls. Lays out on the window's
// GUI size and keeps a real pose stack; draws nothing.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Every drawing call has an empty body and the buffer source given to the constructor is ignored,
 * whereas Minecraft's GuiGraphics draws text, fills, blits, items and tooltips into its buffers;
 * only the pose stack, the GUI size and the returned text end behave as used.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) { this.minecraft = minecraft; }

    public PoseStack pose() { return pose; }
    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }

    /** Each drawString answers the x just past the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.width(text); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.width(text); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.width(text); }

    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite, float red, float green, float blue, float alpha) {}

    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {}
}
