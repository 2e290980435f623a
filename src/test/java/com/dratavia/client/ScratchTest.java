package com.dratavia.client;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.junit.jupiter.api.Test;
class ScratchTest {
    @Test void alpha() {
        net.neoforged.fml.ModLoader.load(net.neoforged.api.distmarker.Dist.CLIENT);
        Minecraft mc = Minecraft.getInstance();
        GuiWater.draw(new GuiGraphics(mc, null) {
            @Override public void blit(int x, int y, int z, int w, int h, TextureAtlasSprite s, float r, float g, float b, float a) {
                System.out.println("BLIT " + r + " " + g + " " + b + " " + a);
            }
        }, 0, 0, 14, 24, 0xE3BE6F);
    }
}
