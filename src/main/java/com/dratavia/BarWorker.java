package com.dratavia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A hired bar worker. He works behind a {@link CashRegisterEntity}'s counter: he takes orders,
 * fetches a beer mug or shot glass from a shelf or the register's dishes, pours from a tap tower
 * or a rack and hands the drink to the patron. Between orders he restocks the glass shelves and
 * idles. He walks his own mapped floor with his own pathing, not the vanilla navigator.
 */
public class BarWorker extends PathfinderMob {

    /** Skin bit set on every hired worker. */
    public static final int UNIFORM = 0x100000;
    private static final EntityDataAccessor<Integer> SKIN =
        SynchedEntityData.defineId(BarWorker.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> SPEECH =
        SynchedEntityData.defineId(BarWorker.class, EntityDataSerializers.STRING);

    /** How far (blocks) he'll hunt for the taps, racks and shelves around his register. */
    public static final int REACH = 10;
    /** How far (blocks) his floorplan scan spreads out from his register. */
    public static final int FLOOR_REACH = 32;

    /** Reach from a serving cell behind the counter to the patron. */
    private static final double SERVE_REACH = 3.5;
    /** Reach from a tap tower, rack or shelf to pour/take from. */
    private static final double WORK_REACH = 2.5;

    /** The register he works — his anchor point. Null once he's quit. */
    @Nullable
    private BlockPos register;
    /**
     * His stage in the current order. Every stage but IDLE needs a customer.
     */
    private Step step = Step.IDLE;
    /** Who he's serving right now. */
    @Nullable
    private UUID customer;
    /**
     * The shelf to take the glass from. Null means the register's dishes.
     */
    @Nullable
    private BlockPos glassFrom;
    @Nullable
    private BlockPos pourFrom;
    private int speechTicks;
    private int stepTicks;
    private int complainCooldown;
    /** Ticks left before he leaves once his register is gone. */
    private int quitTicks;
    /**
     * Ticks since the hand-off began in SERVE. Zero while he's still walking.
     */
    private int handTicks;

    // cached worksite scan
    private final List<BlockPos> taps = new ArrayList<>();
    private final List<BlockPos> racks = new ArrayList<>();
    private final List<BlockPos> shelves = new ArrayList<>();
    /**
     * Game time of the last scan. -1000 makes the first tick scan.
     */
    private long scannedAt = -1000;

    /** His floorplan: the floor cells he can walk on, scanned from behind the counter. */
    private final Set<BlockPos> floor = new HashSet<>();

    /** The subset of {@link #floor} behind his register's counter — his serving area. */
    private final Set<BlockPos> area = new HashSet<>();

    /** The fence gate or wooden door he last opened on his route. */
    @Nullable
    private BlockPos openedDoor;

    /** Whether this delivery is served from outside the area behind the counter. */
    private boolean farTrip;

    /** The spot behind the counter he's idling at. */
    @Nullable
    private BlockPos idleSpot;
    /** Ticks until his next idle wander. */
    private int idleWait = 100;
    private int idleTicks;
    /** How long (ticks) this idle stop lasts. */
    private int idleLength;
    /** What he does while idling: 0 polishing, 1 chatting with a guest, 2 watching the room. */
    private int idleDo = -1;
    /** His home cell behind the counter, as given by the register. */
    @Nullable
    private BlockPos areaHome;

    /** The register his floor was mapped for. */
    @Nullable
    private CashRegisterEntity bar;
    /** The route he's following across the floor, to where he's headed. */
    private final java.util.ArrayDeque<BlockPos> route = new java.util.ArrayDeque<>();
    /**
     * The goal the current route was planned for. Null forces a replan.
     */
    @Nullable
    private BlockPos routeGoal;

    /** Last spot he stood on, and how long he's been stuck there — to notice a blocked path. */
    private Vec3 lastPos = Vec3.ZERO;
    private int stillTicks;
    private int reroutes;

    /** Leaving the bar: the exit he heads for and how long he's been walking out. */
    private boolean goingHome;
    @Nullable
    private BlockPos exit;
    private int homeTicks;

    @Nullable
    private UUID chatTarget;

    /** Cells colleagues stand on or are headed to — he keeps out of them. */
    private final Set<BlockPos> claimed = new HashSet<>();
    /** Cells colleagues are standing still on — his routes go around them. */
    private final Set<BlockPos> standing = new HashSet<>();
    /** When {@link #claimed} was last rebuilt: at most once per tick. */
    private long claimsAt = Long.MIN_VALUE;
    /** Memoised floor heights for a path search — a node is checked from many neighbours. */
    private final Map<BlockPos, Double> heights = new HashMap<>();
    /** His stand-in resting spot near home while home itself is claimed. */
    @Nullable
    private BlockPos myHome;
    /** The spot he last reached — he counts as still there with a little slack, so he doesn't jitter. */
    @Nullable
    private BlockPos arrivedAt;
    /** The shelf he's restocking now with glasses from the register's dishes. */
    @Nullable
    private BlockPos restockShelf;
    private int restockTicks;

    public BarWorker(EntityType<? extends BarWorker> type, Level level) {
        super(type, level);
        // A hired hand never despawns.
        setPersistenceRequired();
        // He walks with his own move control.
        this.moveControl = new WalkControl(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SKIN, UNIFORM);
        builder.define(SPEECH, "");
    }

    @Override
    protected void registerGoals() {
        // No wander/look goals — movement is entirely his own goTo.
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    // He never despawns.
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    // He can't be pushed and doesn't push others.
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
    }

    public int skin() {
        return entityData.get(SKIN);
    }

    public boolean slim() {
        // Bit 0 of the skin picks the slim model.
        return (skin() & 1) == 1;
    }

    /** What he's currently saying. */
    public String speech() {
        return entityData.get(SPEECH);
    }

    @Nullable
    public BlockPos registerPos() {
        return register;
    }

    /** Say a line, passed through {@link Medieval#speak}; it clears after a time scaled to its length. */
    public void say(String line) {
        line = Medieval.speak(skin(), line);
        entityData.set(SPEECH, line);
        // The time counts the line after Medieval.speak has rewritten it. A 20-character line
        // shows for 90 ticks.
        speechTicks = 50 + line.length() * 2;
    }

    /** Hire him at a register: keeps the low 16 bits and the medieval bit of {@code look}, plus {@link #UNIFORM}. */
    public void hire(BlockPos register, int look) {
        this.register = register;
        // Only bits 0 to 15 and the medieval bit of look survive, plus UNIFORM. Look 0x412345
        // becomes 0x502345.
        this.entityData.set(SKIN, (look & 0xFFFF) | UNIFORM | (look & 0x400000));
    }

    /** Set or clear the medieval bit of his skin. */
    public void setMedieval(boolean medieval) {
        int skin = skin() & ~0x400000;
        entityData.set(SKIN, medieval ? skin | 0x400000 : skin);
    }

    /** He quits and leaves. */
    public void quit() {
        goHome(null);
    }

    /** Whether he's walking out for good. */
    public boolean goingHome() {
        return goingHome;
    }

    /** Leave the job: return what's in hand to the register, free his customer, pick the door
     *  side or doorway on his floor as the exit, and start walking out. */
    public void goHome(@Nullable String line) {
        CashRegisterEntity r = register();
        if (r != null) {
            if (!getMainHandItem().isEmpty()) {
                r.returnDish(getMainHandItem());
                setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
            if (customer != null) r.beingServed.remove(customer);
            BlockPos[] sides = r.doorSides();
            if (sides != null) {
                BlockPos doorway = new BlockPos((sides[0].getX() + sides[1].getX()) / 2,
                    sides[0].getY(), (sides[0].getZ() + sides[1].getZ()) / 2);
                // The exit is the first of door side 0, the midpoint doorway, then door side 1
                // that lies on his floor. It is null when none does.
                exit = floor.contains(sides[0]) ? sides[0]
                    : floor.contains(doorway) ? doorway : floor.contains(sides[1]) ? sides[1] : null;
            }
        }
        if (line != null) say(line);
        customer = null;
        glassFrom = null;
        pourFrom = null;
        restockShelf = null;
        step = Step.IDLE;
        // With the register cleared, register() returns null. goingHome is checked first, so he
        // walks out instead of starting the quit countdown.
        register = null;
        goingHome = true;
        homeTicks = 0;
        routeGoal = null;
    }

    /** Walk to the exit and despawn there; without an exit, or if it takes too long, he just goes. */
    private void walkHome() {
        homeTicks++;
        // With an exit he stands 40 ticks before starting to walk, because goTo isn't called until
        // then. He leaves on arrival or after 600 ticks either way. Without an exit he simply
        // leaves after 60 ticks.
        boolean out = exit == null ? homeTicks > 60
            : (homeTicks > 40 && goTo(exit, 1.0)) || homeTicks > 600;
        if (out) {
            // The gate or door he opened on the way is shut before he disappears.
            if (openedDoor != null) setDoor(openedDoor, false);
            discard();
        }
    }

    @Nullable
    private CashRegisterEntity register() {
        // An unloaded register reads as gone, so the 100-tick quit countdown starts while its
        // chunk is unloaded.
        return register != null && level().isLoaded(register) && level().getBlockEntity(register) instanceof CashRegisterEntity r ? r : null;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The line is cleared once, on the tick the counter reaches zero.
        if (speechTicks > 0 && --speechTicks == 0) entityData.set(SPEECH, "");
        if (complainCooldown > 0) complainCooldown--;

        // Countdown after losing his register ran out: he's gone.
        if (quitTicks > 0 && --quitTicks == 0) {
            discard();
            return;
        }
        if (goingHome) {
            walkHome();
            return;
        }

        CashRegisterEntity r = register();
        // No register any more: leave after a while.
        if (r == null) {
            // The countdown is set only when it isn't already running, so later ticks don't
            // restart it.
            if (quitTicks == 0) quitTicks = 100;
            return;
        }
        // The register is back: any running countdown is called off.
        quitTicks = 0;
        if (!(level() instanceof ServerLevel server)) return;
        // The worksite is rescanned every 200 ticks. scannedAt starts at -1000, so the first tick
        // always scans.
        if (level().getGameTime() - scannedAt > 200) scan(r);
        refreshClaims();
        keepApart();

        stepTicks++;
        switch (step) {
            case IDLE -> idle(server, r);
            case GLASS -> fetchGlass(r);
            case POUR -> pour(r);
            case SERVE -> serve(r);
        }
    }

    /** Find the taps, racks and shelves within reach. */
    private void scan(CashRegisterEntity r) {
        scannedAt = level().getGameTime();
        taps.clear();
        racks.clear();
        shelves.clear();
        BlockPos c = r.getBlockPos();
        // This scans a 21 by 7 by 21 box, 3087 positions. betweenClosed reuses one mutable
        // position, so each kept one is copied with immutable().
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-REACH, -3, -REACH), c.offset(REACH, 3, REACH))) {
            BlockState s = level().getBlockState(p);
            if (s.getBlock() instanceof TapTowerBlock) taps.add(p.immutable());
            else if (level().getBlockEntity(p) instanceof RackEntity) racks.add(p.immutable());
            else if (level().getBlockEntity(p) instanceof GlassShelfEntity) shelves.add(p.immutable());
        }
        mapArea(r);
    }

    /** Flood-fill his floorplan outward from his home cell, and mark the cells behind the counter. */
    private void mapArea(CashRegisterEntity r) {
        floor.clear();
        area.clear();
        // Heights, home choice and route all belong to the old map and are dropped with it.
        heights.clear();
        myHome = null;
        route.clear();
        routeGoal = null;
        // bar must be set before the flood fill, because step() reads it to keep him off the
        // counter.
        bar = r;
        areaHome = r.workerHome();
        if (areaHome == null) return;
        var open = new java.util.ArrayDeque<BlockPos>();
        floor.add(areaHome);
        open.add(areaHome);
        // The 9000-cell cap bounds the fill. FLOOR_REACH alone allows 65 by 65 cells, which is
        // 4225 per level, and stacked levels add more.
        while (!open.isEmpty() && floor.size() < 9000) {
            BlockPos cell = open.poll();
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = step(cell, d);
                if (n == null || floor.contains(n)) continue;
                // The fill stops 32 blocks from the register on X and Z, but not on Y.
                if (Math.abs(n.getX() - r.getBlockPos().getX()) > FLOOR_REACH
                    || Math.abs(n.getZ() - r.getBlockPos().getZ()) > FLOOR_REACH) continue;
                floor.add(n);
                open.add(n);
            }
        }
        for (BlockPos cell : floor) {
            if (r.behindCounter(cell)) area.add(cell);
        }
    }

    /** The height he'd stand at in cell {@code p}: the top of a low shape in it, or of a wide enough
     *  block below it; NaN if there's no footing or no headroom. */
    public static double floorAt(BlockGetter level, BlockPos p) {
        VoxelShape here = level.getBlockState(p).getCollisionShape(level, p);
        double base;
        if (!here.isEmpty()) {
            double top = here.max(Direction.Axis.Y);
            // 0.5001 leaves room for rounding, so a bottom slab at exactly 0.5 is walkable but
            // anything taller in the cell is not.
            if (top > 0.5001) return Double.NaN; // too tall to step onto within the cell
            base = p.getY() + top;
        } else {
            BlockPos b = p.below();
            VoxelShape under = level.getBlockState(b).getCollisionShape(level, b);
            if (under.isEmpty()) return Double.NaN;
            double top = under.max(Direction.Axis.Y);
            // The block below must top out between 0.75 and 1 with enough flat area to stand on.
            if (top < 0.75 || top > 1.0001 || topArea(under, top) < 0.4) return Double.NaN;
            base = b.getY() + top;
        }
        // He needs 1.8 blocks of headroom above his footing.
        for (int dy = 1; dy <= 2; dy++) {
            BlockPos q = p.above(dy);
            VoxelShape s = level.getBlockState(q).getCollisionShape(level, q);
            // Standing on a bottom slab at y+0.5 needs clearance up to y+2.3, so a full block at
            // y+2 makes the cell unusable.
            if (!s.isEmpty() && q.getY() + s.min(Direction.Axis.Y) < base + 1.8) return Double.NaN;
        }
        return base;
    }

    /** Footprint area of a shape's top plane, in block units. */
    private static double topArea(VoxelShape shape, double top) {
        double area = 0;
        for (AABB box : shape.toAabbs()) {
            // The 0.001 tolerance keeps boxes whose top is meant to equal the shape's top from
            // being missed through rounding.
            if (box.maxY >= top - 0.001) area += (box.maxX - box.minX) * (box.maxZ - box.minZ);
        }
        return area;
    }

    /** His standing height in a cell: the floor under it, or the top of the block below when the
     *  cell is a doorway (fence gate, wooden door) whose own shape would read wrong. */
    private double height(BlockPos p) {
        if (!passage(p)) return floorAt(level(), p);
        VoxelShape under = level().getBlockState(p.below()).getCollisionShape(level(), p.below());
        if (under.isEmpty()) return Double.NaN;
        // A gate's or door's own collision shape changes as it opens, so the floor under it is
        // measured from the block below instead.
        return p.getY() - 1 + under.max(Direction.Axis.Y);
    }

    /** The cell he steps to from {@code from} heading {@code d} — one up, level or one down — or
     *  null if there's none. */
    @Nullable
    private BlockPos step(BlockPos from, Direction d) {
        double h = height(from);
        if (Double.isNaN(h)) return null;
        // Inside a door or gate he only walks along the way it opens.
        if (passage(from) && !along(from, d)) return null;
        BlockPos n = from.relative(d);
        // Try one up, level, one down; keep the smallest height change.
        BlockPos best = null;
        double bestGap = 9;
        // Candidates are tried one up, level, then one down. Because the comparison is strict, a
        // tie keeps the higher cell.
        for (int dy = 1; dy >= -1; dy--) {
            BlockPos q = n.above(dy);
            double hq = height(q);
            // Never onto the counter itself.
            boolean onBar = bar != null && bar.onCounter(q);
            // He doesn't climb onto block entities.
            boolean busy = hq > h + 0.1 && level().getBlockEntity(q.below()) != null;
            // He steps into a doorway only along its facing axis, and only when there is floor on
            // the far side.
            if (Double.isNaN(hq) || (passage(q) && !(along(q, d) && floorBeyond(q, d))) || onBar || onSeat(q) || busy) continue;
            double gap = Math.abs(hq - h);
            // Up to a full block on a stair, otherwise at most 0.6.
            if (gap > (onStair(hq > h ? q : from) ? 1.01 : 0.6) || gap >= bestGap) continue;
            best = q;
            bestGap = gap;
        }
        return best;
    }

    /** Whether a cell is a seat or right above one, by the bar's seat list or the block itself. */
    private boolean onSeat(BlockPos cell) {
        if (bar != null && (bar.seats.contains(cell) || bar.seats.contains(cell.below()))) return true;
        return level().getBlockState(cell).getBlock() instanceof SeatBlock
            || level().getBlockState(cell.below()).getBlock() instanceof SeatBlock;
    }

    /** True if the block at {@code p} carries a facing aligned with {@code d} (doors, gates). */
    private boolean along(BlockPos p, Direction d) {
        BlockState s = level().getBlockState(p);
        return s.hasProperty(HorizontalDirectionalBlock.FACING)
            && s.getValue(HorizontalDirectionalBlock.FACING).getAxis() == d.getAxis();
    }

    /** Whether there's floor on the far side of a doorway. */
    private boolean floorBeyond(BlockPos door, Direction d) {
        BlockPos b = door.relative(d);
        for (int dy = -1; dy <= 1; dy++) {
            if (!Double.isNaN(height(b.above(dy)))) return true;
        }
        return false;
    }

    /** Whether the cell stands on a bottom-half stair, where a full-block step is allowed. */
    private boolean onStair(BlockPos cell) {
        BlockState s = level().getBlockState(cell.below());
        return s.getBlock() instanceof StairBlock && s.getValue(StairBlock.HALF) == Half.BOTTOM;
    }

    /** True if {@code p} is a doorway: a fence gate or a wooden door. */
    private boolean passage(BlockPos p) {
        BlockState s = level().getBlockState(p);
        return s.getBlock() instanceof FenceGateBlock
            || s.getBlock() instanceof DoorBlock && s.is(BlockTags.WOODEN_DOORS);
    }

    /** The nearest cell of his serving area to a point. */
    @Nullable
    private BlockPos nearest(Vec3 thing, double reach) {
        return nearest(area, thing, reach);
    }

    /** The closest cell of {@code cells} to a point, within 3.5 blocks vertically. Never a doorway. */
    @Nullable
    private BlockPos nearest(Set<BlockPos> cells, Vec3 thing, double reach) {
        BlockPos best = null;
        double bestDistance = reach * reach;
        for (BlockPos cell : cells) {
            double dx = cell.getX() + 0.5 - thing.x;
            double dz = cell.getZ() + 0.5 - thing.z;
            double d = dx * dx + dz * dz;
            if (d < bestDistance && Math.abs(cell.getY() - thing.y) < 3.5 && !passage(cell)) {
                best = cell;
                bestDistance = d;
            }
        }
        return best;
    }

    /** The closest unclaimed cell of {@code cells} to a point; falls back to the plain nearest
     *  when every cell in reach is claimed. */
    @Nullable
    private BlockPos nearestFree(Set<BlockPos> cells, Vec3 thing, double reach) {
        BlockPos best = null;
        double bestDistance = reach * reach;
        for (BlockPos cell : cells) {
            if (claimed.contains(cell)) continue;
            double dx = cell.getX() + 0.5 - thing.x;
            double dz = cell.getZ() + 0.5 - thing.z;
            double d = dx * dx + dz * dz;
            if (d < bestDistance && Math.abs(cell.getY() - thing.y) < 3.5 && !passage(cell)) {
                best = cell;
                bestDistance = d;
            }
        }
        // The fallback can return a claimed cell.
        return best != null ? best : nearest(cells, thing, reach);
    }

    /** The cell behind the counter he works a tap tower, rack or shelf from. */
    @Nullable
    private BlockPos besideBlock(BlockPos thing) {
        return nearestFree(area, Vec3.atBottomCenterOf(thing), WORK_REACH);
    }

    /** Where he hands a patron their drink: behind the counter if in reach, else anywhere on his
     *  floor. Never a seat cell; unclaimed cells first. */
    @Nullable
    private BlockPos serveSpot(BarPatron p) {
        BlockPos behind = servingCell(area, p, SERVE_REACH);
        // He prefers behind the counter within 3.5 blocks, then any floor cell within 3.0.
        return behind != null ? behind : servingCell(floor, p, 3.0);
    }

    @Nullable
    private BlockPos servingCell(Set<BlockPos> cells, BarPatron p, double reach) {
        CashRegisterEntity register = register();
        Collection<BlockPos> seats = register == null ? List.of() : register.seats;

        BlockPos free = null;
        BlockPos taken = null;
        double freeDistance = reach * reach;
        double takenDistance = reach * reach;
        for (BlockPos cell : cells) {
            double dx = cell.getX() + 0.5 - p.getX();
            double dz = cell.getZ() + 0.5 - p.getZ();
            double d = dx * dx + dz * dz;
            // This skips cells within 0.8 blocks of the patron, 3.5 or more blocks off vertically,
            // and doorways.
            if (d < 0.8 * 0.8 || Math.abs(cell.getY() - p.getY()) >= 3.5 || passage(cell)) continue;
            if (level().getBlockState(cell).getBlock() instanceof SeatBlock
                || level().getBlockState(cell.below()).getBlock() instanceof SeatBlock
                || seats.contains(cell)
                || seats.contains(cell.below())) continue;
            if (!claimed.contains(cell)) {
                if (d < freeDistance) {
                    free = cell;
                    freeDistance = d;
                }
            } else if (d < takenDistance) {
                taken = cell;
                takenDistance = d;
            }
        }
        // With no free cell he shares a claimed one; keepApart sorts out the overlap.
        return free != null ? free : taken;
    }

    /** Rebuild the claimed and standing cells from his colleagues, at most once per tick: settled
     *  colleagues claim the cell they stand on, and those with a lower id also claim their goal. */
    private void refreshClaims() {
        long now = level().getGameTime();
        // Several calls in one tick reuse the same sets. Long.MIN_VALUE as the start value
        // guarantees the first call rebuilds.
        if (now == claimsAt) return;
        claimsAt = now;
        claimed.clear();
        standing.clear();
        for (BarWorker w : colleagues()) {
            BlockPos at = w.blockPosition();
            var v = w.getDeltaMovement();
            // A colleague counts as settled with no route goal, when standing on his goal, or when
            // moving slower than 0.01 blocks a tick (speed squared below 1e-4).
            boolean settled = w.routeGoal == null || w.routeGoal.equals(at)
                || v.x * v.x + v.z * v.z < 1e-4;
            if (settled) standing.add(at);
            if (settled) claimed.add(at);
            // Only colleagues with a lower entity id claim their goal. When two workers head for
            // the same cell, the higher id sees it claimed and picks another, while the lower id
            // keeps it. With ids 5 and 9, worker 9 yields.
            if (w.routeGoal != null && w.getId() < getId()) {
                claimed.add(w.routeGoal);
            }
        }
    }

    /** Nudge him away from any other worker standing too close. */
    private void keepApart() {
        for (BarWorker w : level().getEntitiesOfClass(BarWorker.class,
            getBoundingBox().inflate(1.0), wx -> wx != this)) {
            double dx = getX() - w.getX();
            double dz = getZ() - w.getZ();
            double d = Math.sqrt(dx * dx + dz * dz);
            // He is only pushed by workers within 0.8 blocks horizontally and 1.5 vertically.
            if (d >= 0.8 || Math.abs(getY() - w.getY()) >= 1.5) continue;
            if (d < 0.0001) {
                // Stood exactly together: fan out along a golden-angle direction keyed to his id.
                double a = getId() * 2.399;
                dx = Math.cos(a);
                dz = Math.sin(a);
                d = 1;
            }
            // The push grows as they close in: at 0.3 blocks apart it is 0.05 a tick, and at 0.8
            // it is zero.
            double push = (0.8 - d) * 0.1;
            setDeltaMovement(getDeltaMovement().add(dx / d * push, 0, dz / d * push));
        }
    }

    /** His resting spot: home if it's unclaimed, else a free cell near it, kept until it's claimed. */
    @Nullable
    private BlockPos homeSpot() {
        if (areaHome == null) return null;
        if (!claimed.contains(areaHome)) {
            myHome = null;
            return areaHome;
        }
        if (myHome == null || claimed.contains(myHome) || !area.contains(myHome)) {
            // Home taken: the nearest free cell behind the counter. If none is free he stands on home anyway.
            BlockPos spot = nearestFree(area, Vec3.atBottomCenterOf(areaHome), 4.0);
            // nearestFree falls back to a claimed cell, which is rejected here so he waits on home
            // instead.
            myHome = spot != null && !claimed.contains(spot) ? spot : null;
        }
        return myHome != null ? myHome : areaHome;
    }

    /** His own walking speed factor, 0.91 to 1.09, fixed by his uuid. */
    private double pace() {
        // The low 8 bits of the uuid, 0 to 255, map linearly onto 0.91 to 1.09. A value of 128
        // gives about 1.0.
        return 0.91 + (getUUID().getLeastSignificantBits() & 0xFF) / 255.0 * 0.18;
    }

    /** Walk to {@code goal} along his planned route. Returns true once he's there. */
    private boolean goTo(BlockPos goal, double speed) {
        Vec3 target = Vec3.atBottomCenterOf(goal);
        double dx = target.x - getX();
        double dz = target.z - getZ();
        double left = dx * dx + dz * dz;
        // Arrival also needs him within 1.2 blocks vertically, so a goal a floor above or below
        // never counts as reached.
        boolean level = Math.abs(target.y - getY()) < 1.2;
        // Arrived within a quarter block; once arrived he stays arrived within 0.6, so he doesn't jitter.
        if (level && (left < 0.25 * 0.25 || (goal.equals(arrivedAt) && left < 0.60 * 0.60))) {
            arrivedAt = goal;
            halt();
            return true;
        }
        // A colleague is standing on the goal: close enough.
        if (level && left < 1.3 * 1.3 && standing.contains(goal)) {
            arrivedAt = goal;
            halt();
            return true;
        }
        arrivedAt = null;
        // A route is planned only when the goal changes. Callers set routeGoal to null to force a
        // fresh plan and reset the reroute count.
        if (!goal.equals(routeGoal)) {
            routeGoal = goal;
            plan(goal);
            reroutes = 0;
        }
        // Stuck in place for a while: plan again, and give up after a few tries.
        if (position().distanceToSqr(lastPos) > 1.0 / 400) {
            lastPos = position();
            stillTicks = 0;
        } else if (++stillTicks > 30) {
            stillTicks = 0;
            plan(goal);
            if (++reroutes > 4) return false;
        }
        // Drop the route nodes he's already reached.
        while (route.peek() != null && horizontal(route.peek()) < 0.3 * 0.3) route.poll();
        skipReached();
        doors();
        // Aim at the farthest node on the route he can walk straight to.
        BlockPos aimAt = aimNode();
        double aimY = aimAt == null ? target.y : height(aimAt);
        Vec3 aim = aimAt == null ? target
            : new Vec3(aimAt.getX() + 0.5, Double.isNaN(aimY) ? aimAt.getY() : aimY, aimAt.getZ() + 0.5);
        // Slow down on the last stretch.
        double pace = speed * pace();
        // On the last node within 1.5 blocks, the speed scales with the distance left, floored at
        // 40%. At 0.75 blocks left he walks at half pace.
        if (route.size() <= 1 && left < 1.5 * 1.5) pace *= Math.max(0.4, Math.sqrt(left) / 1.5);
        getMoveControl().setWantedPosition(
            aim.x, aim.y, aim.z,
            pace);
        getLookControl().setLookAt(aim.x, getEyeY(), aim.z);
        return false;
    }

    /** Drop the route nodes before the furthest of the next six that he's standing on. */
    private void skipReached() {
        BlockPos at = blockPosition();
        int i = 0;
        int reached = -1;
        for (BlockPos c : route) {
            if (i >= 6) break;
            // A node counts as stood on when its column matches and it is within one block up or
            // down, so steps and slabs still match.
            if (c.getX() == at.getX() && c.getZ() == at.getZ() && Math.abs(c.getY() - at.getY()) <= 1) reached = i;
            i++;
        }
        // Only the nodes before the furthest reached one are dropped. The reached node stays at
        // the head until he is within 0.3 blocks of its centre.
        for (int k = 0; k < reached; k++) route.poll();
    }

    /** The farthest of the next six route nodes on one level that he can walk straight to. */
    @Nullable
    private BlockPos aimNode() {
        BlockPos best = route.peek();
        if (best == null || passage(best)) return best; // walk straight at a doorway
        int i = 0;
        for (BlockPos c : route) {
            // A straight-line aim never crosses a level change or a doorway. Those nodes are
            // walked one at a time.
            if (i++ >= 6 || c.getY() != best.getY()) break;
            if (passage(c) || !clearLine(c)) break;
            best = c;
        }
        return best;
    }

    /** True if the way to {@code c} is free mapped floor of one height, along the middle and a
     *  margin to each side. */
    private boolean clearLine(BlockPos c) {
        double sx = getX();
        double sz = getZ();
        double ex = c.getX() + 0.5;
        double ez = c.getZ() + 0.5;
        double len = Math.sqrt((ex - sx) * (ex - sx) + (ez - sz) * (ez - sz));
        if (len < 1e-3) return true;
        double h = cachedHeight(c);
        if (Double.isNaN(h)) return false;
        // Margins 0.35 blocks to either side of the line.
        double nx = -(ez - sz) / len * 0.35;
        double nz = (ex - sx) / len * 0.35;
        // The line is sampled every quarter block along the middle and both margins. A 3-block
        // line gives 12 steps, so 13 samples on 3 lines, or 39 cells checked.
        int steps = (int) Math.ceil(len / 0.25);
        for (int step = 0; step <= steps; step++) {
            double t = (double) step / steps;
            double x = sx + (ex - sx) * t;
            double z = sz + (ez - sz) * t;
            for (int side = -1; side <= 1; side++) {
                // Every sample is checked at the target's Y, so a straight aim only works along a
                // single floor level.
                BlockPos p = new BlockPos((int) Math.floor(x + nx * side), c.getY(), (int) Math.floor(z + nz * side));
                if (!floor.contains(p) || passage(p) || standing.contains(p)) return false;
                double ph = cachedHeight(p);
                // Each sampled cell's height must be within 0.3 of the target's. A bottom slab
                // next to a full-block floor breaks the line.
                if (Double.isNaN(ph) || Math.abs(ph - h) > 0.3) return false;
            }
        }
        return true;
    }

    private double cachedHeight(BlockPos p) {
        Double h = heights.get(p);
        if (h == null) {
            h = height(p);
            // Heights stay cached until mapArea clears them on the next scan, so a changed block
            // shows up in straight-line checks within about 200 ticks.
            heights.put(p.immutable(), h);
        }
        return h;
    }

    /** Open doors just ahead on his route and shut the last one once he's past it. */
    private void doors() {
        // The door he opened is shut once he's 2.5 blocks past it.
        if (openedDoor != null && horizontal(openedDoor) > 2.5 * 2.5) {
            setDoor(openedDoor, false);
            openedDoor = null;
        }
        int i = 0;
        for (BlockPos c : route) {
            if (i++ >= 3) break;
            // Only doorways among the next three route nodes and within 1.8 blocks are opened.
            if (!passage(c) || horizontal(c) >= 1.8 * 1.8) continue;
            if (setDoor(c, true)) {
                // Only one door is kept open: opening another shuts the last.
                if (openedDoor != null && !openedDoor.equals(c)) setDoor(openedDoor, false);
                openedDoor = c;
            }
        }
    }

    /** Open or shut the fence gate or door at {@code p}; true if it changed. */
    private boolean setDoor(BlockPos p, boolean open) {
        BlockState s = level().getBlockState(p);
        if (s.getBlock() instanceof DoorBlock door) {
            if (s.getValue(DoorBlock.OPEN) == open) return false;
            door.setOpen(this, level(), s, p, open);
            return true;
        }
        if (s.getBlock() instanceof FenceGateBlock) {
            if (s.getValue(FenceGateBlock.OPEN) == open) return false;
            // Flags 10 are Block.UPDATE_CLIENTS and Block.UPDATE_IMMEDIATE. Without
            // UPDATE_NEIGHBORS, neighbours aren't notified.
            level().setBlock(p, s.setValue(FenceGateBlock.OPEN, open), 10);
            level().playSound(null, p, open ? SoundEvents.FENCE_GATE_OPEN : SoundEvents.FENCE_GATE_CLOSE,
                SoundSource.BLOCKS, 1.0F, 1.0F);
            return true;
        }
        return false;
    }

    /** Squared horizontal distance from him to a cell's centre. */
    private double horizontal(BlockPos cell) {
        double dx = cell.getX() + 0.5 - getX();
        double dz = cell.getZ() + 0.5 - getZ();
        return dx * dx + dz * dz;
    }

    /** Stop where he is. */
    private void halt() {
        route.clear();
        getNavigation().stop();
        getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0);
        setZza(0);
        setXxa(0);
    }

    /** Plan a route from where he stands to {@code goal} through his mapped floor, breadth-first.
     *  The first pass goes around colleagues standing still; if that finds no way, a second pass
     *  ignores them. */
    private void plan(BlockPos goal) {
        route.clear();
        // Off the floorplan he starts from the nearest mapped cell.
        BlockPos start = floor.contains(blockPosition()) ? blockPosition() : nearest(floor, position(), 4.0);
        // A goal off his floor leaves the route empty.
        if (start == null || !floor.contains(goal)) return;
        var from = search(start, goal, true);
        // The second pass ignores standing colleagues, and keepApart handles the crowding on the
        // way.
        if (!from.containsKey(goal)) from = search(start, goal, false);
        if (!from.containsKey(goal)) return;
        // The route runs from the first step after start up to the goal. Start is left out when he
        // already stands on it.
        for (BlockPos c = goal; !c.equals(start); c = from.get(c)) route.addFirst(c);
        // When he's off the map, he walks onto the nearest mapped cell first.
        if (!start.equals(blockPosition())) route.addFirst(start);
    }

    private java.util.Map<BlockPos, BlockPos> search(BlockPos start, BlockPos goal, boolean aroundColleagues) {
        var from = new java.util.HashMap<BlockPos, BlockPos>();
        var open = new java.util.ArrayDeque<BlockPos>();
        open.add(start);
        from.put(start, start);
        while (!open.isEmpty()) {
            BlockPos cell = open.poll();
            if (cell.equals(goal)) break;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos n = step(cell, d);
                if (n == null || !floor.contains(n) || from.containsKey(n)
                    || (aroundColleagues && !n.equals(goal) && standing.contains(n))) continue;
                from.put(n, cell);
                open.add(n);
            }
        }
        return from;
    }

    private void idle(ServerLevel server, CashRegisterEntity r) {
        // Restocking carries on until it's done, unless a customer is waiting while his hands are empty.
        if (restockShelf != null) {
            // He abandons a restock only with empty hands, and checks the queue every 10 ticks.
            if (getMainHandItem().isEmpty() && stepTicks % 10 == 0 && !noOneWaiting(server, r)) {
                finishRestock(r); // someone's waiting: stop restocking
            } else {
                restock(r);
            }
            return;
        }

        // Shelve clean glasses only while nobody is waiting.
        if (stepTicks % 40 == 20 && noOneWaiting(server, r) && startRestock(r)) {
            idleSpot = null;
            return;
        }

        // Look for an order every half second.
        if (stepTicks % 10 == 0 && takeOrder(server, r)) {
            idleSpot = null;
            return;
        }
        // Collect empties every half minute so glasses don't accumulate on the counter.
        if (stepTicks % 600 == 300) r.collectEmpties();

        // Walk to a spot behind the bar now and then, and stay there awhile.
        if (idleSpot == null && idleWait > 0) idleWait--;
        if (idleSpot == null && idleWait <= 0) {
            idleSpot = pickIdleSpot(r);
            idleTicks = 0;
            idleDo = -1;
            if (idleSpot == null) idleWait = 200; // nowhere to go — try again later
        }
        if (idleSpot != null) {
            if (!goTo(idleSpot, 0.85)) {
                if (reroutes > 4) {
                    idleSpot = null; // can't get there — give up and try later
                    idleWait = 150;
                }
                return;
            }
            idleTicks++;
            chore(server, r);
            // chore sets idleLength on the first idle tick, before this check reads it, so each
            // stop lasts 90 to 199 ticks.
            if (idleTicks >= idleLength) {
                idleSpot = null;
                // The next wander comes 120 to 419 ticks later.
                idleWait = 120 + random.nextInt(300);
            }
            return;
        }
        // Nothing to wander to: stand at home and now and then look around the room.
        if (areaHome != null && !goTo(homeSpot(), 0.9)) return;
        if (stepTicks % 30 == 0) {
            List<BarPatron> waiting = r.waitingCustomers(server);
            Entity look = !waiting.isEmpty() ? waiting.get(0)
                : level().getNearestPlayer(this, 8);
            if (look != null) {
                getLookControl().setLookAt(look, 20.0F, 20.0F);
            } else {
                // No-one to watch: look out in front of the counter.
                Vec3 out = position().add(Vec3.atLowerCornerOf(r.customerSide().getNormal()).scale(3));
                getLookControl().setLookAt(out.x, getEyeY(), out.z);
            }
        }
    }

    private boolean noOneWaiting(ServerLevel server, CashRegisterEntity r) {
        return r.waitingCustomers(server).isEmpty();
    }

    /** Start restocking if the register holds glassware a shelf has room for; false if there's none. */
    private boolean startRestock(CashRegisterEntity r) {
        for (ItemStack s : r.dishes) {
            if (s.isEmpty() || !GlassShelfEntity.glassware(s)) continue;
            if (shelfWithRoom(s) == null) continue;
            restockShelf = shelfWithRoom(s);
            restockTicks = 0;
            return true;
        }
        return false;
    }

    /** The nearest shelf with room for this glass and a spot to stand at. */
    @Nullable
    private BlockPos shelfWithRoom(ItemStack glass) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos p : shelves) {
            if (level().getBlockEntity(p) instanceof GlassShelfEntity shelf
                && room(shelf, glass) > 0 && besideBlock(p) != null) {
                double d = p.distSqr(blockPosition());
                if (d < bestDistance) {
                    best = p;
                    bestDistance = d;
                }
            }
        }
        return best;
    }

    private static int room(GlassShelfEntity shelf, ItemStack glass) {
        int room = 0;
        for (ItemStack g : shelf.glasses) {
            // An empty slot counts a full stack of this glass, and a matching stack counts its
            // missing count. With a max of 64, one empty slot plus 10 of the same glass gives 118.
            if (g.isEmpty()) room += glass.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(g, glass)) room += g.getMaxStackSize() - g.getCount();
        }
        return room;
    }

    /** Restock loop: with empty hands, go home and take up to 16 glasses the shelf has room for from
     *  the register's dishes; with glasses in hand, walk to the shelf and put them in, moving on to
     *  another shelf if this one fills up. */
    private void restock(CashRegisterEntity r) {
        // The whole trip is capped at 500 ticks. It also ends if the shelf block has gone.
        if (++restockTicks > 500 || !(level().getBlockEntity(restockShelf) instanceof GlassShelfEntity shelf)) {
            finishRestock(r);
            return;
        }
        ItemStack held = getMainHandItem();
        if (held.isEmpty()) {
            BlockPos home = homeSpot();
            if (home != null && !goTo(home, 1.0)) {
                if (reroutes > 4) finishRestock(r);
                return;
            }
            getLookControl().setLookAt(Vec3.atCenterOf(r.getBlockPos()));
            ItemStack take = ItemStack.EMPTY;
            for (ItemStack s : r.dishes) {
                if (!s.isEmpty() && GlassShelfEntity.glassware(s) && room(shelf, s) > 0) {
                    // This takes from the register's stack itself, at most 16 and no more than the
                    // shelf has room for. With 40 in the dish and room for 10 he takes 10.
                    take = s.split(Math.min(16, room(shelf, s)));
                    r.setChanged();
                    break;
                }
            }
            if (take.isEmpty()) { // nothing left in the dishes for this shelf
                finishRestock(r);
                return;
            }
            swing(InteractionHand.MAIN_HAND);
            setItemInHand(InteractionHand.MAIN_HAND, take);
            // Clearing the goal forces a fresh route to the shelf and resets reroutes.
            routeGoal = null; // turn for the shelf
            return;
        }
        BlockPos spot = besideBlock(restockShelf);
        if (spot == null) {
            finishRestock(r);
            return;
        }
        if (!goTo(spot, 1.0)) {
            if (reroutes > 4) finishRestock(r);
            return;
        }
        getLookControl().setLookAt(Vec3.atCenterOf(restockShelf));
        // One insert every 6 ticks.
        if (restockTicks % 6 != 0) return;
        swing(InteractionHand.MAIN_HAND);
        shelf.insert(held, -1);
        // An empty stack here means every glass went in.
        if (held.isEmpty()) {
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            finishRestock(r);
            return;
        }
        // Shelf full: carry on to the next one with room, still with the glass in hand.
        BlockPos other = shelfWithRoom(held);
        if (other == null) finishRestock(r);
        else {
            restockShelf = other;
            routeGoal = null;
        }
    }

    /** End the restock trip — leftovers in hand go back to the register's dishes first. */
    private void finishRestock(CashRegisterEntity r) {
        if (!getMainHandItem().isEmpty()) {
            r.returnDish(getMainHandItem());
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        restockShelf = null;
        restockTicks = 0;
        routeGoal = null;
        // This keeps at least 40 ticks before he wanders off again.
        idleWait = Math.max(idleWait, 40);
    }

    /** His current idle target, or null. */
    @Nullable
    public BlockPos idleSpot() {
        return idleSpot;
    }

    /** The other workers hired at the same register. */
    private java.util.List<BarWorker> colleagues() {
        // Only colleagues within 32 blocks of him, hired at the same register, are counted.
        return level().getEntitiesOfClass(BarWorker.class, getBoundingBox().inflate(FLOOR_REACH),
            w -> w != this && w.register != null && w.register.equals(register));
    }

    /** Pick a random free spot behind the counter within 6 blocks of home, away from where
     *  colleagues stand or idle; now and then home itself. Null if there's none. */
    @Nullable
    private BlockPos pickIdleSpot(CashRegisterEntity r) {
        if (areaHome == null) return null;
        List<BarWorker> others = colleagues();
        List<BlockPos> options = new ArrayList<>();
        for (BlockPos cell : area) {
            // distSqr compares whole block positions in 3D. Spots must be within 6 of home and at
            // least 1.5 from where he stands.
            if (passage(cell) || claimed.contains(cell)
                || cell.distSqr(areaHome) > 6 * 6 || cell.distSqr(blockPosition()) < 1.5 * 1.5) continue;
            // Keep a few spaces: don't pick a spot right on top of another bartender.
            boolean taken = false;
            for (BarWorker w : others) {
                // Spots within 3 blocks of a colleague, or of a colleague's idle spot, are
                // skipped.
                if (w.distanceToSqr(Vec3.atBottomCenterOf(cell)) < 3 * 3) taken = true;
                if (w.idleSpot() != null && w.idleSpot().distSqr(cell) < 3 * 3) taken = true;
            }
            if (!taken) options.add(cell);
        }
        if (options.isEmpty()) return null;
        // Occasionally head back to home itself.
        return random.nextInt(4) == 0 && !blockPosition().equals(areaHome) && !claimed.contains(areaHome) ? areaHome
            : options.get(random.nextInt(options.size()));
    }

    /** At an idle spot: do a little chore or peoplewatch the bar. */
    private void chore(ServerLevel server, CashRegisterEntity r) {
        if (idleTicks == 1) {
            idleLength = 90 + random.nextInt(110);
            BarPatron guest = nearbyGuest(server, r);
            // With a guest nearby: 60% chat, 20% polish, 20% watch. Without one it is half and
            // half polish or watch.
            idleDo = guest != null && random.nextInt(5) < 3 ? 1 : random.nextBoolean() ? 0 : 2;
            // idleDo is 1 only when guest was found, so guest isn't null here.
            if (idleDo == 1) chatTarget = guest.getUUID();
        }
        switch (idleDo) {
            case 0 -> { // polish a mug over the counter
                Vec3 bar = position().add(Vec3.atLowerCornerOf(r.customerSide().getNormal()).scale(1.5)).add(0, 0.6, 0);
                getLookControl().setLookAt(bar.x, bar.y, bar.z);
                // One swing every 18 ticks while polishing.
                if (idleTicks % 18 == 4) swing(InteractionHand.MAIN_HAND);
            }
            case 1 -> { // chat with a nearby guest
                BarPatron guest = chatTarget != null && server.getEntity(chatTarget) instanceof BarPatron p
                    && p.isAlive() ? p : null;
                if (guest == null) {
                    // If the chat partner has gone he switches to watching for the rest of the
                    // stop.
                    idleDo = 2;
                    return;
                }
                getLookControl().setLookAt(guest, 30.0F, 30.0F);
                // He speaks once, on the 14th tick of the stop.
                if (idleTicks == 14) talkTo(guest);
            }
            default -> { // people-watch: look at a guest or out in front of the counter
                // A fresh look every 45 ticks.
                if (idleTicks % 45 == 5) {
                    BarPatron any = nearbyGuest(server, r);
                    Vec3 out = position().add(Vec3.atLowerCornerOf(r.customerSide().getNormal()).scale(3))
                        .add(random.nextGaussian() * 2.0, 0, random.nextGaussian() * 2.0);
                    if (any != null && random.nextBoolean()) getLookControl().setLookAt(any, 20.0F, 20.0F);
                    else getLookControl().setLookAt(out.x, getEyeY(), out.z);
                }
            }
        }
    }

    /** The nearest guest of this bar within 6 blocks who's enjoying a drink and not already talking. */
    @Nullable
    private BarPatron nearbyGuest(ServerLevel server, CashRegisterEntity r) {
        BarPatron best = null;
        double bestDistance = 6 * 6;
        for (BarPatron p : server.getEntitiesOfClass(BarPatron.class, getBoundingBox().inflate(6, 2, 6))) {
            if (!p.isAlive() || p.talking() || p.unserved() || p.state() != BarPatron.State.ENJOYING) continue;
            // Only guests of this same register.
            if (!r.getBlockPos().equals(p.registerPos())) continue;
            double d = p.distanceToSqr(this);
            if (d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** A short exchange between him and a guest; sometimes the guest takes another round. */
    private void talkTo(BarPatron guest) {
        String drink = guest.product() == null ? "drink" : guest.product().name().getString();
        boolean empty = guest.getMainHandItem().isEmpty() && guest.sipsLeft() <= 0;
        if (empty) {
            say(pick("Can I get you another?", "Same again?", "Top you up, " + (guest.slim() ? "miss" : "sir") + "?", "Another round?"));
            // Usually the guest says yes and stops lingering.
            if (random.nextInt(3) != 0) {
                guest.sayLater(pick("Go on then!", "Why not.", "You read my mind."), 40);
                guest.endLinger(true);
            } else guest.sayLater(pick("I'm good, thanks.", "Not just yet.", "Maybe in a bit."), 40);
        } else if (guest.getMainHandItem().getItem() instanceof CigarItem) {
            say(pick("That smells good.", "Mind the holder, now.", "Nice smoke."));
            guest.sayLater(pick("Cheers, it's a good one.", "Only on a night out.", "Don't tell my doctor."), 40);
        } else {
            switch (random.nextInt(4)) {
                case 0 -> {
                    say("How's the " + drink + "?");
                    guest.sayLater(pick("Perfect, thanks!", "Best in town.", "Colder would be nice. Kidding!"), 40);
                }
                case 1 -> {
                    say(pick("Busy night, isn't it?", "Everything alright over here?", "Shout if you need anything."));
                    guest.sayLater(pick("All good, thanks.", "Couldn't be better.", "Keep them coming!"), 40);
                }
                case 2 -> {
                    say(pick("Good to see you in again.", "Haven't seen you around.", "First time here?"));
                    guest.sayLater(pick("Nice place you've got.", "I'll be back.", "Heard good things."), 40);
                }
                default -> {
                    say(pick("Mind the step on your way out.", "Last orders are late tonight.", "Try the lager sometime."));
                    guest.sayLater(pick("Will do.", "Good to know!", "Cheers."), 40);
                }
            }
            guest.emote(BarTalk.Emote.NOD);
        }
        // The guest looks up at him.
        guest.look(position().add(0, 1.5, 0), 40);
    }

    /** Take the next waiting customer he can serve and start fetching their glass. Only beers and
     *  spirits wanted as shots are served; false if there's no order he can take. */
    private boolean takeOrder(ServerLevel server, CashRegisterEntity r) {
        // Customers served from behind the counter come first, then the nearest.
        List<BarPatron> order = new ArrayList<>(r.waitingCustomers(server));
        Map<BarPatron, Double> cost = new HashMap<>();
        for (BarPatron p : order) {
            BlockPos spot = serveSpot(p);
            // Cost is 0 for a spot behind the counter and 1000 otherwise, plus the squared
            // distance to that spot. A counter spot 5 blocks away costs 25, a floor spot 2 away
            // costs 1004, so the counter wins unless it is about 32 blocks off.
            cost.put(p, spot == null ? Double.MAX_VALUE
                : (area.contains(spot) ? 0 : 1000) + spot.distSqr(blockPosition()));
        }
        // Every listed patron has a cost entry, so cost::get never returns null here.
        order.sort(Comparator.comparingDouble(cost::get));
        for (BarPatron p : order) {
            // Customers another worker has reserved are skipped.
            if (r.beingServed.contains(p.getUUID())) continue;
            BarProducts.Product product = p.product();
            boolean beer = product.kind() == BarProducts.Kind.BEER;
            boolean shot = product.kind() == BarProducts.Kind.SPIRIT && p.wantsShot();
            // Orders other than beer, or spirits wanted as a shot, are left without a complaint.
            if (!beer && !shot) continue;
            if (cost.get(p) == Double.MAX_VALUE) continue; // no spot to serve them from
            BlockPos source = beer ? tapFor(product.id()) : rackFor(product.id());
            if (source == null) {
                complain(beer ? "We're out of " + product.name().getString() + " on tap!"
                    : "No " + product.name().getString() + " in the racks!");
                continue;
            }
            // He needs the right glass, on a shelf or still among the register's dishes.
            Item needed = beer ? Dratavia.BEER_MUG.get() : Dratavia.SHOT_GLASS.get();
            BlockPos shelf = shelfWith(needed);
            if (shelf == null && !dishesHave(r, needed)) {
                complain(beer ? "Somebody put some mugs on the shelf!" : "We need shot glasses on the shelf!");
                continue;
            }
            // The customer is reserved before he walks off, so colleagues' takeOrder skips them on
            // this same tick.
            r.beingServed.add(p.getUUID());
            customer = p.getUUID();
            pourFrom = source;
            // A null glassFrom is the signal fetchGlass reads to take the glass from the
            // register's dishes.
            glassFrom = shelf; // null sends him for the glass from the register instead
            next(Step.GLASS);
            if (random.nextInt(3) == 0) say(pick("Coming right up!", "One sec!", "I've got you.", "Be right with you."));
            return true;
        }
        return false;
    }

    /** A tap tower he can reach with a keg of this beer, or null. */
    @Nullable
    private BlockPos tapFor(String beer) {
        for (BlockPos t : taps) {
            BlockState s = level().getBlockState(t);
            if (!(s.getBlock() instanceof TapTowerBlock)) continue;
            if (besideBlock(t) == null) continue; // no cell to pour from
            // These are the tower's three tap positions, -1 to 1.
            for (int tap = -1; tap <= 1; tap++) {
                KegEntity keg = TapTowerBlock.keg(level(), t, s, tap);
                if (keg != null && keg.servings > 0 && keg.beer.equals(beer)) return t;
            }
        }
        return null;
    }

    @Nullable
    private BlockPos rackFor(String spirit) {
        for (BlockPos p : racks) {
            if (!(level().getBlockEntity(p) instanceof RackEntity rack)) continue;
            if (besideBlock(p) == null) continue;
            for (ItemStack b : rack.bottles) {
                if (!b.isEmpty() && WineData.variety(b).equals(spirit)) return p;
            }
        }
        return null;
    }

    /** The nearest reachable shelf holding a {@code glassItem}, or null. */
    @Nullable
    private BlockPos shelfWith(Item glassItem) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos p : shelves) {
            if (!(level().getBlockEntity(p) instanceof GlassShelfEntity s)) continue;
            if (s.count(glassItem) <= 0 || besideBlock(p) == null) continue;
            double d = p.distSqr(blockPosition());
            if (d < bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Whether the register's dishes hold a {@code item}. */
    private static boolean dishesHave(CashRegisterEntity r, Item item) {
        for (ItemStack s : r.dishes) if (s.is(item)) return true;
        return false;
    }

    /** Fetch a glass of the exact type the customer's drink needs. */
    private void fetchGlass(CashRegisterEntity r) {
        BarPatron p = target();
        if (p == null) {
            drop(r);
            return;
        }
        Item needed = p.product().kind() == BarProducts.Kind.BEER ? Dratavia.BEER_MUG.get() : Dratavia.SHOT_GLASS.get();
        ItemStack glass = ItemStack.EMPTY;
        if (glassFrom == null) {
            // No shelf: take one from the register's dishes.
            if (areaHome != null && !arrive(homeSpot(), 1.0)) return;
            for (ItemStack s : r.dishes) {
                if (s.is(needed)) {
                    // This takes one glass straight from the register's stack, and setChanged
                    // marks the register for saving.
                    glass = s.split(1);
                    r.setChanged();
                    break;
                }
            }
        } else {
            BlockPos spot = besideBlock(glassFrom);
            if (spot == null) {
                drop(r);
                return;
            }
            if (!arrive(spot, 1.0)) return;
            getLookControl().setLookAt(Vec3.atCenterOf(glassFrom));
            if (level().getBlockEntity(glassFrom) instanceof GlassShelfEntity shelf) glass = shelf.take(needed);
        }
        if (glass.isEmpty()) {
            drop(r); // glassware just ran out — drop the order
            return;
        }
        swing(InteractionHand.MAIN_HAND);
        setItemInHand(InteractionHand.MAIN_HAND, glass);
        next(Step.POUR);
    }

    /** Pour from the tap or out of the rack, filling the held glass. */
    private void pour(CashRegisterEntity r) {
        BarPatron p = target();
        if (p == null || pourFrom == null) {
            drop(r);
            return;
        }
        BlockPos spot = besideBlock(pourFrom);
        if (spot == null) {
            drop(r);
            return;
        }
        if (!arrive(spot, 1.0)) return;
        getLookControl().setLookAt(Vec3.atCenterOf(pourFrom));
        // stepTicks counts from the start of POUR, walking included. If the walk took six ticks or
        // more he pours the moment he arrives.
        if (stepTicks < 6) return; // a beat of pouring
        ItemStack drink = ItemStack.EMPTY;
        String id = p.product().id();
        BlockState s = level().getBlockState(pourFrom);
        if (s.getBlock() instanceof TapTowerBlock) {
            // Any of the tower's taps with this beer.
            for (int tap = -1; tap <= 1 && drink.isEmpty(); tap++) {
                KegEntity keg = TapTowerBlock.keg(level(), pourFrom, s, tap);
                if (keg != null && keg.servings > 0 && keg.beer.equals(id)) drink = keg.draw();
            }
            if (!drink.isEmpty()) level().playSound(null, pourFrom, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 0.8F, 0.7F);
        } else if (level().getBlockEntity(pourFrom) instanceof RackEntity rack) {
            // The loop stops after the first bottle that pours, so one order draws one shot.
            for (int i = 0; i < rack.bottles.size() && drink.isEmpty(); i++) {
                ItemStack bottle = rack.bottles.get(i);
                if (bottle.isEmpty() || !WineData.variety(bottle).equals(id)) continue;
                drink = ShotGlassItem.pour(bottle);
                ItemStack rest = WineData.pourOne(bottle);
                // A bottle poured down to an empty glass bottle leaves the rack and goes to the
                // register's dishes. Otherwise the remainder takes its slot.
                if (rest.is(Items.GLASS_BOTTLE)) {
                    rack.bottles.set(i, ItemStack.EMPTY);
                    r.returnDish(rest); // empty bottles go back to the register's dishes
                } else rack.bottles.set(i, rest);
                rack.sync();
            }
            if (!drink.isEmpty()) level().playSound(null, pourFrom, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 0.6F, 1.3F);
        }
        if (drink.isEmpty()) {
            // Ran out the instant he got there.
            complain("Ran out!");
            drop(r);
            return;
        }
        swing(InteractionHand.MAIN_HAND);
        setItemInHand(InteractionHand.MAIN_HAND, drink);
        next(Step.SERVE);
    }

    /** Carry the poured drink to the customer. */
    private void serve(CashRegisterEntity r) {
        BarPatron p = target();
        if (p == null || serveSpot(p) == null) {
            drop(r);
            return;
        }
        // handTicks stays 0 while he walks. Once it starts counting he stays put and only faces
        // the guest.
        if (handTicks == 0) {
            farTrip = !area.contains(serveSpot(p));
            // Once he's within reach and has sight of the guest, he stops and serves; otherwise he
            // walks to the serving spot.
            if (withinReach(p, 1.8) || (stepTicks > 60 && withinReach(p, 2.6))) halt();
            else if (!arrive(serveSpot(p), 1.0)) return;
        }
        getLookControl().setLookAt(p, 40.0F, 40.0F);
        setYBodyRot(rotTo(p));
        setYRot(rotTo(p));
        // The hand-off happens once, at tick 8. A drink the patron refuses stays in hand until
        // drop returns it to the register.
        if (++handTicks == 8) {
            ItemStack drink = getMainHandItem();
            if (p.serveFromWorker(drink)) {
                setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                swing(InteractionHand.MAIN_HAND);
                say(farTrip ? pick("Here you go, enjoy your drink!", "One pint, as ordered.",
                    "There you are. Anything else, just give me a shout.", "Fresh from the tap!") :
                    pick("Here you go!", "Enjoy!", "There you are.", "Cheers!"));
            }
        }
        // A far trip sometimes ends with an extra line.
        if (farTrip && handTicks == 30 && random.nextBoolean()) say(pick("Give me a wave if you need anything.",
            "Holler if you want another.", "Enjoy your night!"));
        // Linger a beat (longer for a far trip) so it reads as a hand-off.
        if (handTicks >= (farTrip ? 45 : 16)) drop(r);
    }

    /** Close enough and with sight of the guest to hand them a drink. */
    private boolean withinReach(BarPatron p, double reach) {
        double dx = p.getX() - getX(), dz = p.getZ() - getZ();
        return dx * dx + dz * dz < reach * reach && Math.abs(p.getY() - getY()) < 1.5 && hasLineOfSight(p);
    }

    /** Body yaw facing an entity — used to square up for the hand-off. */
    private float rotTo(Entity e) {
        // Yaw is measured from +Z, so a guest due +X gives atan2 of 0 and a yaw of -90.
        return (float) (Math.toDegrees(Math.atan2(e.getZ() - getZ(), e.getX() - getX())) - 90.0F);
    }

    /** Walk to a spot; drops the order if he's stuck or the step is taking too long. */
    private boolean arrive(BlockPos spot, double speed) {
        boolean there = goTo(spot, speed);
        // He gives up on an order after more than four replans or 400 ticks in one step, 20
        // seconds at 20 ticks a second.
        if (!there && (reroutes > 4 || stepTicks > 400)) {
            CashRegisterEntity r = register();
            if (r != null) drop(r);
        }
        return there;
    }

    /** The customer being served, if still unserved and alive — null aborts the step. */
    @Nullable
    private BarPatron target() {
        // Any of these failing returns null, and the step drops the order.
        return customer != null && level() instanceof ServerLevel server
            && server.getEntity(customer) instanceof BarPatron p && p.isAlive() && p.unserved()
            && p.product() != null ? p : null;
    }

    private void next(Step s) {
        step = s;
        stepTicks = 0;
        handTicks = 0;
        reroutes = 0;
        // Clearing routeGoal makes the next goTo plan afresh and reset reroutes.
        routeGoal = null;
    }

    /** Abandon the current order and go back to idling. Anything in hand goes back to the register. */
    private void drop(CashRegisterEntity r) {
        idleSpot = null;
        // The pause lasts 60 to 219 ticks.
        idleWait = 60 + random.nextInt(160); // brief pause before drifting off again
        if (!getMainHandItem().isEmpty()) {
            r.returnDish(getMainHandItem());
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        if (customer != null) r.beingServed.remove(customer);
        customer = null;
        glassFrom = null;
        pourFrom = null;
        next(Step.IDLE);
    }

    /** Grumble a line — rate-limited so an understocked bar doesn't make him nag endlessly. */
    private void complain(String line) {
        if (complainCooldown == 0) {
            say(line);
            // 1200 ticks is one minute at 20 ticks a second.
            complainCooldown = 1200; // a minute between
        }
    }

    /**
     * This needs at least one line, since nextInt(0) throws.
     */
    private String pick(String... lines) {
        return lines[random.nextInt(lines.length)];
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide) {
            getLookControl().setLookAt(player, 30.0F, 30.0F);
            say(step == Step.IDLE
                ? pick("Evening, boss.", "All quiet here.", "Keep the taps full and I'll keep them happy.", "Need anything, boss?")
                : pick("On it, boss!", "Busy busy!"));
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.getEntity() instanceof Player && !level().isClientSide) {
            say(pick("Hey! I work here!", "Ow! What was that for, boss?"));
        }
        // He protests, but the damage still goes through.
        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // A worker who is walking out is saved without a register. After a reload he finds none
        // and leaves through the 100-tick countdown.
        if (register != null && !goingHome) tag.putLong("Register", register.asLong());
        tag.putInt("Skin", skin());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag leaves him unhired, which starts the quit countdown on his first server
        // tick.
        register = tag.contains("Register") ? BlockPos.of(tag.getLong("Register")) : null;
        // Every worker carries the uniform bit.
        entityData.set(SKIN, tag.getInt("Skin") | UNIFORM);
    }

    private enum Step {
        IDLE, GLASS, POUR, SERVE;
    }

    /**
     * Walks him at his own pace with a limited turn rate, easing his speed up and down and slowing
     * while he still has to turn.
     */
    private static final class WalkControl extends MoveControl {
        /** His current speed, eased toward the wanted one each tick. */
        private float pace;

        WalkControl(Mob mob) {
            super(mob);
        }

        @Override
        public void tick() {
            if (operation != Operation.MOVE_TO) {
                pace = 0;
                super.tick();
                return;
            }
            // The wanted position is used up each tick, so he only keeps walking while goTo keeps
            // setting it. Once goTo stops calling, he stops.
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            // 2.5e-7 is 0.0005 squared, so he stops within half a thousandth of a block of the
            // target. A speed of zero, as halt sets, also stops him.
            if (dx * dx + dz * dz < 2.5e-7 || speedModifier <= 0) {
                pace = 0;
                mob.setZza(0);
                return;
            }
            // This turns the atan2 angle into Minecraft yaw, where 0 faces +Z.
            float want = (float) (Mth.atan2(dz, dx) * 180.0 / Mth.PI) - 90.0F;
            // Turn faster when he's facing far off.
            float off = Math.abs(Mth.wrapDegrees(want - mob.getYRot()));
            // He turns at most 30 degrees a tick when more than 100 degrees off, otherwise 18. A
            // half turn therefore takes about six ticks.
            mob.setYRot(rotlerp(mob.getYRot(), want, off > 100.0F ? 30.0F : 18.0F));
            // The further he still has to turn, the slower he walks.
            float after = Math.abs(Mth.wrapDegrees(want - mob.getYRot()));
            // Past 25 degrees his speed scales by the cosine of the turn still left, never below
            // 10%. At 60 degrees off he walks at half speed, and at 90 degrees or more he creeps
            // at 0.1.
            float facing = after < 25.0F ? 1.0F : Math.max(0.1F, (float) Math.cos(Math.toRadians(after)));
            float target = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)) * facing;
            // He eases toward the target speed and brakes faster than he speeds up: 20% of the gap
            // per tick when speeding up, 35% when slowing. From a standstill toward 0.25 he
            // reaches 0.05 on the first tick.
            pace += (target - pace) * (target > pace ? 0.2F : 0.35F);
            mob.setSpeed(pace);
        }
    }
}
