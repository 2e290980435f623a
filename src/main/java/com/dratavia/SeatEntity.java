package com.dratavia;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible mount that puts its rider at the right height on the seat, stair, slab or
 * trapdoor they're sitting on. Removed once nobody rides it or the block is no longer a seat.
 */
public class SeatEntity extends Entity {

    /**
     * With noPhysics the seat can sit inside the block's collision shape without being pushed out
     * of it.
     */
    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /**
     * Passes no behind position, so the player keeps the block's default facing and no counter
     * lookup is made.
     */
    public static boolean sit(Level level, BlockPos pos, SeatBlock seat, Player player) {
        return sit(level, pos, player);
    }

    /** Seat blocks, stairs, single slabs and closed trapdoors can be sat on. */
    public static boolean seat(BlockState state) {
        Block block = state.getBlock();
        // A double slab is excluded because it fills the whole block, and an open trapdoor is
        // excluded because it hangs vertically.
        return block instanceof SeatBlock
                || block instanceof StairBlock
                || block instanceof SlabBlock && state.getValue(SlabBlock.TYPE) != SlabType.DOUBLE
                || block instanceof TrapDoorBlock && !state.getValue(TrapDoorBlock.OPEN);
    }

    /** How far above the block's base the rider sits. */
    static double seatHeight(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof SeatBlock seat) {
            return seat.seatHeight();
        } else if (block instanceof StairBlock) {
            // A bottom-half stair or slab seats at half a block; a top half seats on its top face.
            return state.getValue(StairBlock.HALF) == Half.BOTTOM ? .5 : 1;
        } else if (block instanceof SlabBlock) {
            return state.getValue(SlabBlock.TYPE) == SlabType.BOTTOM ? .5 : 1;
        }
        // Only trapdoors reach this line. Callers check seat() first, because a block without a
        // HALF property would throw here.
        return state.getValue(TrapDoorBlock.HALF) == Half.BOTTOM ? (3 / 16d) : 1;
    }

    public static boolean sit(Level level, BlockPos pos, Entity rider) {
        return sit(level, pos, rider, null);
    }

    /**
     * Sits the rider down and turns them toward a counter beside the seat, or toward
     * {@code behind} when no counter is found.
     */
    public static boolean sit(Level level, BlockPos pos, Entity rider, BlockPos behind) {
        BlockState state = level.getBlockState(pos);
        // A rider already on a vehicle, or a block that already holds a seat entity, is refused.
        if (!seat(state) || rider.isPassenger() || occupied(level, pos)) {
            return false;
        }

        SeatEntity seat = new SeatEntity(Dratavia.SEAT_ENTITY.get(), level);
        double height = seatHeight(state);
        /* The side of the seat where a counter stands, if any */
        Direction side = behind == null ? null : counterSide(level, pos, behind);

        /* Which way you face: the counter if there is one, otherwise depending on the block
         * and where {@code behind} lies. */
        Direction facing = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING)
                : Direction.NORTH;
        Direction look;
        if (state.getBlock() instanceof SeatBlock seatBlock) {
            /* A low seat keeps its own facing */
            look = behind == null || seatBlock.seatHeight() <= 0.8 ? facing
                    : (side != null ? side : toward(pos, behind, facing));
        } else if (state.getBlock() instanceof StairBlock
                && state.getValue(StairBlock.HALF) == Half.BOTTOM) {
            // A bottom stair faces its counter first. Otherwise it faces a behind point within 5
            // blocks on X and Z that lies on the FACING side, where the step offset dotted with
            // the position offset is positive. For example, with FACING north (stepZ -1) and
            // behind 3 blocks north (dz -3), the dot is 3.
            if (side != null) {
                look = side;
            } else if (behind != null
                    && Math.abs(behind.getX() - pos.getX()) <= 5
                    && Math.abs(behind.getZ() - pos.getZ()) <= 5
                    && facing.getStepX() * (behind.getX() - pos.getX())
                    + facing.getStepZ() * (behind.getZ() - pos.getZ()) > 0) {
                look = toward(pos, behind, facing);       /* a close point past the top */
            } else {
                look = facing.getOpposite();              /* down the run */
            }
        } else {
            // Slabs, trapdoors and top stairs face the counter, then behind, then away from
            // FACING.
            look = side != null ? side
                    : behind != null ? toward(pos, behind, facing.getOpposite()) : facing.getOpposite();
        }
        float yaw = look.toYRot();
        /* A player turns by themselves; any other living rider is turned here. */
        if (rider instanceof LivingEntity living && !(rider instanceof Player)) {
            // Setting the previous-tick values too stops the first rendered frame from
            // interpolating from the old rotation.
            living.setYRot(yaw);
            living.yRotO = yaw;
            living.setYBodyRot(yaw);
            living.yBodyRotO = yaw;
            living.setYHeadRot(yaw);
            living.yHeadRotO = yaw;
        }
        // The height is capped at .99 so the seat's blockPosition() stays pos. At height 1 it
        // would sit in the block above, tick() would see no seat there and discard it, and
        // occupied(pos) would miss it.
        seat.moveTo(pos.getX() + 0.5, pos.getY() + Math.min(height, .99), pos.getZ() + 0.5, yaw, 0);
        // The seat is added before mounting. If startRiding fails, the seat has no passenger and
        // tick() removes it.
        level.addFreshEntity(seat);
        return rider.startRiding(seat);
    }

    /** Which horizontal way {@code toward} lies from {@code from} - {@code fallback} if they overlap. */
    private static Direction toward(BlockPos from, BlockPos toward, Direction fallback) {
        int dx = toward.getX() - from.getX();
        int dz = toward.getZ() - from.getZ();
        if (dx == 0 && dz == 0) {
            return fallback;
        }
        return Direction.getNearest(dx, 0, dz);
    }

    /**
     * The side of a seat with a counter-like block beside it: a solid, at least half-high
     * block with room above, that isn't another seat, a bottom stair or a fence. One step
     * lower is also tried when the seat isn't standing on a full block. The side nearest to
     * {@code reached} wins; null if none fits.
     */
    public static Direction counterSide(Level level, BlockPos at, BlockPos reached) {
        // Positions the register lists as its seats never count as counters.
        List<BlockPos> seats = reached != null
                && level.getBlockEntity(reached) instanceof CashRegisterEntity register ? register.seats : List.of();
        BlockState under = level.getBlockState(at.below());
        // When the block below isn't a full cube, each side is also tried one block lower (drop
        // -1).
        boolean open = !Block.isShapeFullBlock(under.getCollisionShape(level, at.below()));
        Direction best = null;
        double bestScore = Double.MAX_VALUE;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (int drop = 0; drop >= (open ? -1 : 0); drop--) {
                BlockPos pos = at.relative(side).above(drop);
                BlockState state = level.getBlockState(pos);
                // These blocks are not counters. A lower block is also skipped when a seat stands
                // right on top of it.
                boolean notCounter = state.getBlock() instanceof SeatBlock
                        || seats.contains(pos)
                        || drop < 0 && seat(level.getBlockState(pos.above()))
                        || state.getBlock() instanceof StairBlock && state.getValue(StairBlock.HALF) == Half.BOTTOM
                        || state.getBlock() instanceof FenceBlock;
                if (notCounter) continue;
                VoxelShape shape = state.getCollisionShape(level, pos);
                // Candidates shorter than half a block are skipped.
                if (shape.isEmpty() || shape.max(Direction.Axis.Y) < 0.5) continue;
                AABB box = shape.bounds();
                // The collision box must be at least half a block wide on both X and Z.
                if (box.getXsize() < 0.5 || box.getZsize() < 0.5) continue;
                // A full block on top leaves no room to use the counter.
                if (Block.isShapeFullBlock(
                        level.getBlockState(pos.above()).getCollisionShape(level, pos.above()))) continue;
                // A lower candidate is penalised by 6. At an equal squared distance of 4, the
                // level block scores 4 and the lower one scores 10. Ties keep the first side
                // found.
                double score = (reached == null ? 0 : pos.distSqr(reached)) - drop * 6;
                if (score < bestScore) {
                    bestScore = score;
                    best = side;
                }
            }
        }
        return best;
    }

    public static boolean occupied(Level level, BlockPos pos) {
        // Works because sit() keeps the seat inside the cell at pos.
        return !level.getEntitiesOfClass(SeatEntity.class, new AABB(pos)).isEmpty();
    }

    /**
     * The seat keeps no state of its own, so nothing is synced or saved.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        return new ClientboundAddEntityPacket(this, entity);
    }

    public double getPassengersRidingOffset() {
        return -.25;
    }

    @Override
    public void tick() {
        super.tick();

        // Only the server discards, once the seat is empty or its block stops being a seat.
        if (!level().isClientSide && (getPassengers().isEmpty()
                || !seat(level().getBlockState(blockPosition())))) {
            discard();
        }
    }

    @Override
    public void onPassengerTurned(Entity rider) {
        clamp(rider);
    }

    @Override
    protected void positionRider(Entity rider, MoveFunction callback) {
        // The clamp runs after the rider is positioned, so the facing limit applies every tick.
        super.positionRider(rider, callback);
        clamp(rider);
    }

    /**
     * Keeps the rider facing the way the seat faces. Other living riders are locked to it
     * with the head free within 75 degrees; a player may look up to 105 degrees either side.
     */
    private void clamp(Entity rider) {
        if (rider instanceof LivingEntity living && !(rider instanceof Player)) {
            float facing = getYRot();
            living.setYRot(facing);
            living.yRotO = facing;
            living.setYBodyRot(facing);
            living.yBodyRotO = facing;
            // The head offset is wrapped to -180..180 before clamping, so a yaw that crosses the
            // wrap point isn't read as a huge turn.
            float head = facing + Mth.clamp(Mth.wrapDegrees(living.getYHeadRot() - facing), -75, 75);
            living.setYHeadRot(head);
            return;
        }
        /* Only the offset past the limit is removed, so the look settles at the limit. */
        rider.setYBodyRot(getYRot());
        // With seat yaw 0 and rider yaw 130, the offset is 130 and the clamp gives 105. Both yaw
        // and yRotO then shift by -25, which avoids a visible snap.
        float offset = Mth.wrapDegrees(rider.getYRot() - getYRot());
        float clamped = Mth.clamp(offset, -105, 105);
        rider.yRotO += clamped - offset;
        rider.setYRot(rider.getYRot() + clamped - offset);
        rider.setYHeadRot(rider.getYRot());
    }

    /**
     * Don't drop the rider inside the seat block — pick the first safe side, up to three
     * blocks down, or fall back to one block above the seat's base.
     */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        BlockPos pos = blockPosition();
        Direction facing = Direction.fromYRot(getYRot());

        /* A bar patron never gets off toward the front of the seat. */
        Direction[] candidates = passenger instanceof BarPatron
                ? new Direction[]{facing.getOpposite(), facing.getClockWise(), facing.getCounterClockWise()}
                : new Direction[]{facing, facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite()};

        // Every candidate side is tried at one level before going a block lower, down to 3 below.
        for (int below = 0; below <= 3; below++) {
            for (Direction dir : candidates) {
                Vec3 spot = DismountHelper.findSafeDismountLocation(passenger.getType(), level(), pos.relative(dir).below(below), true);
                if (spot != null) {
                    return spot;
                }
            }
        }
        // For a bar patron, this is the only place the front side is tried, after every other side
        // has failed.
        for (int below = 0; below <= 3; below++) {
            Vec3 spot = DismountHelper.findSafeDismountLocation(passenger.getType(), level(), pos.relative(facing).below(below), true);
            if (spot != null) {
                return spot;
            }
        }
        // The last resort is one block above the seat's base, on the seat's X and Z.
        return new Vec3(getX(), pos.getY() + 1, getZ());
    }

    /** Players attach at the default point; other riders sit 0.6 lower. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return passenger instanceof Player ? Vec3.ZERO : new Vec3(0, -.6, 0);
    }
}
