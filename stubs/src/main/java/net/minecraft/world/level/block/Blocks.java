// Stand-in for Minecraft's Blocks: the vanilla blocks dratavia names, registered under minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f, 6).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of().strength(2, 6).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f)));
    /**
     * It ticks randomly, but as a plain block it neither spreads nor dies back, unlike Minecraft's
     * grass, which turns nearby dirt to grass and turns itself to dirt when covered.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f).randomTicks()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1f)));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6f)) {
        @Override protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState s, net.minecraft.world.level.BlockGetter l,
                BlockPos p, net.minecraft.world.phys.shapes.CollisionContext c) { return box(0, 0, 0, 16, 15, 16); }

        /** A creature landing hard tramples it to dirt, unless a listener of the NeoForge event says no. */
        @Override public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
            // Any living entity can trample here, for example on any fall of 1.5 or more, since
            // nextFloat stays below 1.0. Minecraft also needs a body larger than 0.512 in width
            // squared times height and, for non-players, the mobGriefing rule.
            if (level.isClientSide || !(entity instanceof LivingEntity) || level.random.nextFloat() >= fallDistance - 0.5f) return;
            if (NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, pos, state, fallDistance, entity)).isCanceled()) return;
            level.setBlockAndUpdate(pos, DIRT.defaultBlockState());
        }
    });
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5f)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).noOcclusion()));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Properties.of().strength(3, 6).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5f).requiresCorrectToolForDrops()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Properties.of().strength(2, 3).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().strength(2, 3).sound(SoundType.WOOD)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(SPRUCE_PLANKS.defaultBlockState(), Properties.ofFullCopy(SPRUCE_PLANKS)));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), Properties.ofFullCopy(DARK_OAK_PLANKS)));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Properties.ofFullCopy(SPRUCE_PLANKS)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(Properties.ofFullCopy(SPRUCE_PLANKS)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3).noOcclusion().sound(SoundType.WOOD)));
    public static final Block SPRUCE_DOOR = register("spruce_door", new DoorBlock(Properties.of().strength(3).noOcclusion().sound(SoundType.WOOD)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(Properties.of().strength(3).noOcclusion().sound(SoundType.WOOD)));
    /**
     * This is a plain block here, with no inventory, facing or open state; Minecraft's barrel is a
     * block entity with 27 slots.
     */
    public static final Block BARREL = register("barrel", new Block(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().strength(2).requiresCorrectToolForDrops().noOcclusion()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().strength(2).noOcclusion().sound(SoundType.WOOD)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(Properties.of().strength(2).noOcclusion().sound(SoundType.WOOD)));
    public static final Block FIRE = register("fire", fire());
    /**
     * Soul fire here burns on any sturdy top, while Minecraft's needs soul sand or soul soil
     * below.
     */
    public static final Block SOUL_FIRE = register("soul_fire", fire());
    public static final Block WATER = register("water", new Block(Properties.of().liquid(FluidState.WATER).strength(100)));
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().noCollission().strength(4)));
    public static final Block CACTUS = register("cactus", new Block(Properties.of().strength(0.4f).randomTicks()));
    public static final Block RED_CARPET = register("red_carpet", carpet());
    public static final Block WHITE_CARPET = register("white_carpet", carpet());
    public static final Block OAK_LEAVES = register("oak_leaves", leaves());
    public static final Block BIRCH_LEAVES = register("birch_leaves", leaves());
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", leaves());
    public static final Block ACACIA_LEAVES = register("acacia_leaves", leaves());
    public static final Block SHORT_GRASS = register("short_grass", plant());
    public static final Block TALL_GRASS = register("tall_grass", plant());
    public static final Block FERN = register("fern", plant());
    public static final Block LARGE_FERN = register("large_fern", plant());
    public static final Block DEAD_BUSH = register("dead_bush", plant());
    /**
     * This is a plain block here, with no age, growth, berries or thorn damage, all of which
     * Minecraft's bush has.
     */
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(Properties.of().noCollission().randomTicks().sound(SoundType.GRASS)));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollission().randomTicks().instabreak().sound(SoundType.CROP)));

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static Block leaves() { return new Block(Properties.of().strength(0.2f).randomTicks().noOcclusion().sound(SoundType.GRASS)); }

    private static Block plant() { return new Block(Properties.of().replaceable().noCollission().instabreak().sound(SoundType.GRASS)); }

    private static Block carpet() {
        return new Block(Properties.of().strength(0.1f)) {
            @Override protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState s, net.minecraft.world.level.BlockGetter l,
                    BlockPos p, net.minecraft.world.phys.shapes.CollisionContext c) { return box(0, 0, 0, 16, 1, 16); }
        };
    }

    /** Fire burns on a block with a sturdy top; it does not spread here. */
    private static Block fire() {
        // Fire here has no ticks, so it never burns out, and it ignores the flammable neighbours
        // that keep Minecraft's fire alive without a sturdy block below.
        return new Block(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 15)) {
            @Override protected boolean canSurvive(BlockState s, LevelReader level, BlockPos pos) {
                return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
            }
        };
    }
}
