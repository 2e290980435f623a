package com.dratavia;

import org.junit.jupiter.api.Test;

/** Customers' and barkeeps' skins are painted whatever they wear. */
class PaintedSkinsTest {
    @Test
    void everyOutfitModernAndMedievalIsPaintedOnASkin() {
        for (SkinPainter.Outfit outfit : SkinPainter.Outfit.values())
            for (int variant : new int[]{0, 1, 0x400000, 0x400001}) {   // Steve and Alex, modern and medieval
                SkinPainter.Look look = SkinPainter.roll(variant);
                look.outfit = outfit;
                SkinPainter.paint(new int[64 * 64], look);
            }
    }
}
