// Stand-in for Minecraft's BlockTags: the vanilla block tags dratavia checks, holding the vanilla blocks the stand-in has.
package net.minecraft.tags;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> DIRT = create("dirt", Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.MOSS_BLOCK);
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors", Blocks.OAK_DOOR, Blocks.SPRUCE_DOOR);
    public static final TagKey<Block> DOORS = create("doors", Blocks.OAK_DOOR, Blocks.SPRUCE_DOOR);
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe", Blocks.STONE, Blocks.SMOOTH_STONE,
            Blocks.COPPER_BLOCK, Blocks.MAGMA_BLOCK, Blocks.CAULDRON);

    private BlockTags() {}

    /**
     * Binds the tag to a fixed block list once at class load, where Minecraft fills tags from data
     * packs on each reload.
     */
    private static TagKey<Block> create(String name, Block... blocks) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        BuiltInRegistries.BLOCK.bindTag(tag, List.of(blocks));
        return tag;
    }
}
