/*
 * Lets one cigar or cigarette rest in a small holder: a click with one stores a single item in the
 * CigarHolderEntity, an empty main hand takes it back, and the item drops when the block is
 * replaced. Both click hooks route into the shared use method, and useItemOn maps its result to
 * the newer interaction type. Stack and entity changes happen on the server only; the client just
 * reports success. FACING is set from the placer and follows rotate and mirror.
 */
package com.dratavia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A rest for one cigar or cigarette, backed by a CigarHolderEntity. A lit one keeps burning and
 * smoking there; an empty hand takes it back.
 */
public class CigarHolderBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * A plate 8 pixels square and 3 tall, centred in the block; it is the same for every facing,
     * so getShape needs no per-facing lookup.
     */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 3, 12);

    public CigarHolderBlock() {
        super(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(0.5f).noOcclusion()
                .sound(SoundType.METAL));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // Facing is opposite the placer's look, so the front points back at them: a player looking
        // north gets FACING south.
        return defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockState rotate(BlockState s, Rotation r) {
        return s.setValue(FACING, r.rotate(s.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState s, Mirror m) {
        // A mirror becomes the rotation it implies for the current facing, so rotate stays the one
        // place FACING is changed.
        return s.rotate(m.getRotation(s.getValue(FACING)));
    }

    @Override
    public RenderShape getRenderShape(BlockState s) {
        // The model draws the holder; CigarHolderRenderer adds the cigar.
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
        return new CigarHolderEntity(p, s);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick: the server burns the cigar down, the client draws its smoke.
        return createTickerHelper(type, Dratavia.CIGAR_HOLDER_ENTITY.get(), CigarHolderEntity::tick);
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // Without a holder entity at pos the click does nothing here.
        if (!(level.getBlockEntity(pos) instanceof CigarHolderEntity holder)) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // Cigars and cigarettes, lit or not; a pipe keeps its own use.
        if (held.getItem() instanceof CigarItem && !(held.getItem() instanceof PipeItem)) {
            // An occupied holder swallows the click, so the cigar's own use does not run.
            if (!holder.cigar.isEmpty()) return InteractionResult.CONSUME;
            if (!level.isClientSide) {
                // One smoke rests here with its burn; it is no longer in anyone's mouth.
                ItemStack one = held.copyWithCount(1);
                // ItemData.update edits a copy of the tag and writes it back to this stack only,
                // so the held stack keeps its InMouth entry.
                ItemData.update(one, tag -> tag.remove("InMouth"));
                holder.cigar = one;
                // Creative players keep the smoke in hand.
                if (!player.getAbilities().instabuild) held.shrink(1);
                holder.sync();
                level.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.4f, 1.4f);
            }
            // The client reports success without acting, so the hand swings; the server does the
            // work.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other held item passes; only an empty main hand takes the smoke back.
        if (!held.isEmpty() || hand != InteractionHand.MAIN_HAND || holder.cigar.isEmpty()) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // The stored stack itself is handed over, and the field is cleared first so the holder
            // keeps no reference to a stack the inventory now owns.
            ItemStack out = holder.cigar;
            holder.cigar = ItemStack.EMPTY;
            holder.sync();
            // add returns false when the inventory cannot take it all; what is left drops at the
            // player's feet.
            if (!player.getInventory().add(out)) player.drop(out, false);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState s, Level l, BlockPos p, BlockState n, boolean moving) {
        // The resting smoke drops when the block itself changes, and is cleared so it drops once.
        if (!s.is(n.getBlock()) && !l.isClientSide && l.getBlockEntity(p) instanceof CigarHolderEntity holder) {
            Block.popResource(l, p, holder.cigar);
            holder.cigar = ItemStack.EMPTY;
        }
        // The parent call removes the block entity, so the smoke has to be read and dropped before
        // it.
        super.onRemove(s, l, p, n, moving);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = use(state, level, pos, player, hand, hit);
        // use returns only PASS, CONSUME or SUCCESS; the last two share names with
        // ItemInteractionResult constants, so valueOf finds them, and PASS lets the game try
        // useWithoutItem.
        return r == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.valueOf(r.name());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Empty-hand clicks carry no hand, so the main hand is passed, which the take-back branch
        // requires.
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    @Override
    protected MapCodec<CigarHolderBlock> codec() {
        // The block has no constructor arguments, so the codec just builds a new one.
        return MapCodec.unit(CigarHolderBlock::new);
    }
}
