// Stand-in for Minecraft's MapColor: the map colours dratavia names; maps are not drawn here.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0), GOLD = new MapColor(0xFAEE4D), METAL = new MapColor(0xA7A7A7),
            SNOW = new MapColor(0xFFFFFF), WOOD = new MapColor(0x8F7748), PLANT = new MapColor(0x007C00);
    public final int col;

    private MapColor(int col) { this.col = col; }
}
