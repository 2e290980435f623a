// Stand-in for Minecraft's BlockBehaviour: a block's properties and the hooks the level calls, with the host's defaults.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    /**
     * Minecraft also refuses replacement when the player holds this block's own item; this stub
     * looks only at the replaceable flag.
     */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return properties.replaceable; }
    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (state.hasBlockEntity() && !state.is(next.getBlock())) level.removeBlockEntity(pos);
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {}

    /** The share of the block one tick of digging removes: 1/30 of 1/hardness by hand. */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0) return 0;
        return hardness == 0 ? 1 : 1 / hardness / (state.requiresCorrectToolForDrops() ? 100 : 30);
    }

    public static class Properties {
        float destroyTime, explosionResistance;
        boolean hasCollision = true, canOcclude = true, isRandomlyTicking, requiresTool, replaceable, isAir;
        FluidState fluid = FluidState.EMPTY;
        SoundType soundType = SoundType.STONE;
        MapColor mapColor = MapColor.NONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance;
            p.hasCollision = o.hasCollision;
            p.canOcclude = o.canOcclude;
            p.isRandomlyTicking = o.isRandomlyTicking;
            p.requiresTool = o.requiresTool;
            p.replaceable = o.replaceable;
            p.isAir = o.isAir;
            p.fluid = o.fluid;
            p.soundType = o.soundType;
            p.mapColor = o.mapColor;
            p.lightEmission = o.lightEmission;
            return p;
        }

        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0); }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        /**
         * Minecraft's air() sets only the air flag; here it also makes the block replaceable and
         * removes its collision.
         */
        public Properties air() { isAir = true; replaceable = true; hasCollision = false; return this; }
        /**
         * Minecraft's liquid() takes no argument and sets only a liquid flag; this stub also
         * stores the fluid, makes the block replaceable and removes its collision.
         */
        public Properties liquid(FluidState state) { fluid = state; replaceable = true; hasCollision = false; return this; }
        public Properties sound(SoundType type) { soundType = type; return this; }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
    }
}
