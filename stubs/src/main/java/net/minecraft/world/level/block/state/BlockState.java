// Stand-in for Minecraft's BlockState: a block with values for its properties; hands the level's calls to the block.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(tag, owner); }
    public boolean isAir() { return owner.properties().isAir; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    public Collection<Property<?>> getProperties() { return values.keySet(); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        return definition.state(next);
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> p) {
        List<T> all = p.getPossibleValues();
        return setValue(p, all.get((all.indexOf(getValue(p)) + 1) % all.size()));
    }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    /**
     * Minecraft asks the block for each state's fluid, so a waterlogged state can hold water; here
     * the fluid is fixed per block by its properties.
     */
    public FluidState getFluidState() { return owner.properties().fluid; }
    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresTool; }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }
    public boolean canBeReplaced() { return owner.properties().replaceable || isAir(); }
    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }
    public BlockState rotate(Rotation r) { return owner.rotate(this, r); }
    public BlockState mirror(Mirror m) { return owner.mirror(this, m); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext c) { return owner.getShape(this, level, pos, c); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext c) { return owner.getCollisionShape(this, level, pos, c); }

    /** Whether the collision shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) {
        Direction.Axis axis = side.getAxis();
        double edge = side.getStepX() + side.getStepY() + side.getStepZ() > 0 ? 1 : 0;
        return getCollisionShape(level, pos).toAabbs().stream().anyMatch(b -> switch (axis) {
            case X -> (edge == 1 ? b.maxX == 1 : b.minX == 0) && b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1;
            case Y -> (edge == 1 ? b.maxY == 1 : b.minY == 0) && b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
            case Z -> (edge == 1 ? b.maxZ == 1 : b.minZ == 0) && b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
        });
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moving) { owner.onPlace(this, level, pos, old, moving); }
    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moving) { owner.onRemove(this, level, pos, next, moving); }

    public BlockState updateShape(Direction d, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, d, neighbor, level, pos, neighborPos);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        owner.neighborChanged(this, level, pos, from, fromPos, moving);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}");
        if (!values.isEmpty()) {
            s.append('[');
            values.forEach((p, v) -> s.append(p.getName()).append('=').append(v).append(','));
            s.setCharAt(s.length() - 1, ']');
        }
        return s.toString();
    }
}
