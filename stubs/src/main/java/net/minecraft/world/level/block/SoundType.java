// Stand-in for Minecraft's SoundType: the sound sets dratavia names; sound is the engine's and plays nothing here.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(), WOOD = new SoundType(), METAL = new SoundType(),
            NETHERITE_BLOCK = new SoundType(), GLASS = new SoundType(), GRASS = new SoundType(), CROP = new SoundType();
}
