// Stand-in for Minecraft's LevelRenderer: only the members dratavia calls. There is no lighting
// engine, so every block is fully lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    public static int getLightColor(BlockGetter level, BlockPos pos) { return 0xF000F0; }
}
