// Stand-in for Minecraft's LevelReader: only the members dratavia calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    Holder<Biome> getBiome(BlockPos pos);

    /** Light is the engine's: the stand-in's levels are lit everywhere. */
    default int getRawBrightness(BlockPos pos, int skyDarken) { return 15 - skyDarken; }

    default boolean hasChunkAt(BlockPos pos) { return true; }

    default int getMinBuildHeight() { return -64; }
}
