package com.dratavia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The bar behind the counter: stock, seating, the till, the door and every patron currently
 * in the building. It spawns {@link BarPatron} customers, remembers which are
 * {@linkplain #patrons tracked}, and enforces the cap.
 */
public class CashRegisterEntity extends SyncedEntity implements MenuProvider {
    /**
     * The cap before upgrades; maxCapacity() starts from the same 20.
     */
    public static final int MAX_CAPACITY = 20;
    /** Seat cap, per bar. */
    public static final int MAX_SEATS = 32;
    /** The largest amount the till can hold. */
    public static final int MAX_TILL = 999999;

    /**
     * Button ids sent by the menu and handled in button(). They must stay below BUTTON_STOCK,
     * since higher ids are product toggles.
     */
    public static final int BUTTON_OPEN = 0;
    public static final int BUTTON_LESS = 1;
    public static final int BUTTON_MORE = 2;
    public static final int BUTTON_COLLECT = 3;
    public static final int BUTTON_DOOR = 4;
    public static final int BUTTON_SEATS = 5;
    /** Forget every seat at once. */
    public static final int BUTTON_CLEAR_SEATS = 6;
    public static final int BUTTON_ALL = 7;
    public static final int BUTTON_NONE = 8;
    public static final int BUTTON_STAFF = 9;
    /** Cycle the bar's customer style (Modern / Medieval). */
    public static final int BUTTON_STYLE = 10;
    /** + product index toggles its menu listing. */
    public static final int BUTTON_STOCK = 100;

    /** What the screen reads, one synced value each. Large values are split into 15-bit low
     * and high halves. */
    public static final int DATA_OPEN = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_TILL_LOW = 2;
    public static final int DATA_TILL_HIGH = 3;
    public static final int DATA_DOOR = 4;
    public static final int DATA_SEATS = 5;
    public static final int DATA_PATRONS = 6;
    public static final int DATA_REPUTATION = 7;
    public static final int DATA_SERVED = 8;
    public static final int DATA_TAKINGS_LOW = 9;
    public static final int DATA_TAKINGS_HIGH = 10;
    public static final int DATA_TIPS = 11;
    public static final int DATA_WALKOUTS = 12;
    /** The capacity cap. */
    public static final int DATA_MAX_CAPACITY = 13;
    /** The barkeep upgrade level. */
    public static final int DATA_STAFF = 14;
    public static final int DATA_STAFF_OFF = 15;
    /** The day's wage bill, clamped to 32767. */
    public static final int DATA_WAGES = 16;
    /** The linked safes' balance, split into low and high halves. */
    public static final int DATA_SAFE_LOW = 17;
    public static final int DATA_SAFE_HIGH = 18;
    /** 1 when this register has a linked safe. */
    public static final int DATA_HAS_SAFE = 19;
    /**
     * One slot per product starts here. Adding a product shifts DATA_STYLE and DATA_COUNT.
     */
    public static final int DATA_STOCK = 20;
    public static final int DATA_STYLE = DATA_STOCK + BarProducts.ALL.size();
    public static final int DATA_COUNT = DATA_STYLE + 1;

    /** The customer styles the bar can be set to. */
    public static final String[] STYLES = {"Modern", "Medieval"};

    /** Upper bound for the capacity read back from a save. */
    public static final int CAPACITY_LIMIT = 26;

    /** How many faithful regulars the bar can learn, the least-loyal drifts off when full. */
    public static final int MAX_REGULARS = 16;
    /**
     * Bounded by MAX_REGULARS in both remember() and loadProfile().
     */
    public final List<Regular> regulars = new ArrayList<>();
    /** One faithful regular the bar has learned, kept even when they're not inside right now. */
    public record Regular(String name, int skin, int favourite, int visits) { }

    public boolean open;
    public boolean staffOff;
    /** The customers' look: 0 modern, 1 medieval. */
    public int style;
    /** Set when the barkeep is called in, so the next hire walks in through the door. */
    private boolean callIn;

    /**
     * Starts at 8. Buttons keep it between 1 and maxCapacity(); loads clamp it to
     * 1..CAPACITY_LIMIT.
     */
    public int capacity = 8;
    public int till;

    /** Which products are currently offered on the menu (a bit per {@link BarProducts} index). */
    public final BitSet stock = new BitSet();

    public BlockPos door;
    public final List<BlockPos> seats = new ArrayList<>();

    public final NonNullList<ItemStack> dishes = NonNullList.withSize(18, ItemStack.EMPTY);

    /** Everyone currently belonging to this bar: UUID to when it was last tracked. */
    private final Map<UUID, Long> patrons = new LinkedHashMap<>();
    /**
     * Position to the patron holding it: a seat, standing spot or counter spot. A patron can hold
     * several, and a claim by an id no longer in patrons counts as free.
     */
    private final Map<BlockPos, UUID> claims = new HashMap<>();
    /** The queuing patron who has waited longest. */
    private UUID head;
    private int spawnCooldown = 60;
    private int fightCooldown = 2400;

    /** The bar's standing, 0 to 100: quick service raises it; walk-outs, fights and mess lower
     * it. It scales how often customers arrive. */
    public int reputation = 50;

    public int servedToday;
    public int takingsToday;
    public int tipsToday;
    public int walkoutsToday;
    /**
     * -1 means no day has been seen yet, so the first rollDay resets the counters without paying
     * wages.
     */
    private long ledgerDay = -1L;

    /** Pairs of patron ids who have become friends, oldest dropped first. */
    private final LinkedHashSet<Long> friendships = new LinkedHashSet<>();
    private int messCooldown = 1200;

    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_OPEN -> open ? 1 : 0;
                case DATA_CAPACITY -> capacity;
                // Example: till 40000 gives low 7232 and high 1; the screen rebuilds it as high <<
                // 15 | low. MAX_TILL >> 15 is 30, so the high half stays small.
                case DATA_TILL_LOW -> till & 0x7fff;
                case DATA_TILL_HIGH -> till >> 15;
                case DATA_DOOR -> door == null ? 0 : 1;
                case DATA_SEATS -> seats.size();
                case DATA_PATRONS -> patrons.size();
                case DATA_REPUTATION -> reputation;
                case DATA_SERVED -> servedToday;
                case DATA_TAKINGS_LOW -> takingsToday & 0x7fff;
                case DATA_TAKINGS_HIGH -> takingsToday >> 15;
                case DATA_TIPS -> Math.min(32767, tipsToday);
                case DATA_WALKOUTS -> walkoutsToday;
                case DATA_MAX_CAPACITY -> maxCapacity();
                case DATA_STAFF -> level(BarUpgrades.Upgrade.BARKEEP);
                case DATA_STAFF_OFF -> staffOff ? 1 : 0;
                case DATA_WAGES -> Math.min(32767, wages());
                case DATA_SAFE_LOW -> safeBalance() & 0x7fff;
                case DATA_SAFE_HIGH -> safeBalance() >> 15;
                // safeBalance() runs first, so the cached safe list is refreshed before its
                // emptiness is read.
                case DATA_HAS_SAFE -> safeBalance() >= 0 && !cachedSafes.isEmpty() ? 1 : 0;
                // DATA_STYLE depends on the product count, so it is not a constant and cannot be a
                // case label. Stock slots read 1 while that product is offered; any other index
                // reads 0.
                default -> index == DATA_STYLE ? style
                        : index >= DATA_STOCK && index < DATA_STYLE
                        && stock.get(index - DATA_STOCK) ? 1 : 0;
            };
        }

        // Writes from the screen are ignored; every change goes through button().
        @Override
        public void set(int index, int value) {

        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /** The side of the register the customers stand on, rechecked every 100 ticks. */
    private Direction customerSide;
    private long sideCheckedAt = Long.MIN_VALUE;

    /** The counter's measured run along the bar face, in steps from the register's own column.
     * Measured again after each side check. */
    private int counterFrom = -8;
    private int counterTo = 8;
    private long counterMeasuredAt = Long.MIN_VALUE;

    /**
     * Indexed by Upgrade ordinal; saves store the levels by name.
     */
    public final int[] upgrades = new int[BarUpgrades.Upgrade.values().length];

    private List<SafeEntity> cachedSafes = List.of();
    /**
     * Far enough in the past that the first safeBalance call always searches.
     */
    private long safesCheckedAt = -1000L;

    /** Patrons currently being served. */
    public final Set<UUID> beingServed = new HashSet<>();
    private int eventCooldown = 600;
    private int robberCooldown = 9000;

    /** An order-independent key for two patron ids. */
    private static long pair(int a, int b) {
        // The smaller id goes in the high 32 bits and the larger, masked so a negative id can't
        // sign-extend, in the low 32 bits. pair(5, 3) == pair(3, 5) == 3L << 32 | 5.
        return (long) Math.min(a, b) << 32 | Math.max(a, b) & 0xffffffffL;
    }

    public boolean friends(int a, int b) {
        return a != b && friendships.contains(pair(a, b));
    }

    /** Remembers a friendship, keeping at most 400 and dropping the oldest. */
    public void befriend(int a, int b) {
        // A pair already known keeps its place, so age counts from the first befriend. Overflow
        // removes entries in insertion order.
        if (a != b && friendships.add(pair(a, b))) {
            while (friendships.size() > 400) {
                Iterator<Long> it = friendships.iterator();
                it.next();
                it.remove();
            }
            setChanged();
        }
    }

    public CashRegisterEntity(BlockPos pos, BlockState state) {
        super(Dratavia.CASH_REGISTER_ENTITY.get(), pos, state);
    }

    /** True when the bar is set to the medieval style. */
    public boolean medieval() {
        return style == 1;
    }

    /** The skin bit marking a medieval worker. */
    private int styleBit() {
        // remember() and returning() mask this bit off when matching skins.
        return medieval() ? 0x400000 : 0;
    }

    /** The direction the register block faces. */
    public Direction facing() {
        return getBlockState().getValue(CashRegisterBlock.FACING);
    }

    public boolean ready() {
        // The door must still be a door block, and at least one product must be offered.
        return open && door != null && !stock.isEmpty() && level != null && doorSides() != null;
    }

    public int patronCount() {
        return patrons.size();
    }

    public List<BarProducts.Product> stocked() {
        List<BarProducts.Product> list = new ArrayList<>();
        for (int i = stock.nextSetBit(0); i >= 0; i = stock.nextSetBit(i + 1)) {
            if (BarProducts.get(i) != null) list.add(BarProducts.get(i));
        }
        return list;
    }

    public void track(BarPatron patron) {
        // Stamps the current game time. The tick forgets any patron not re-tracked within 40
        // ticks, so patrons must call this regularly.
        this.patrons.put(patron.getUUID(), this.level == null ? 0 : this.level.getGameTime());
    }

    public void forget(BarPatron patron) {
        this.patrons.remove(patron.getUUID());
        releaseSeat(patron);
    }

    public boolean isHead(BarPatron patron) {
        return patron.getUUID().equals(head);
    }

    /** The blocks on either side of the linked door, the one farther from the register first;
     * null without a door. */
    public BlockPos[] doorSides() {
        if (door == null || level == null) {
            return null;
        }
        BlockState state = level.getBlockState(door);
        if (!(state.getBlock() instanceof DoorBlock)) {
            return null;
        }
        // An upper door half is normalized to its lower half.
        BlockPos lower = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER ? door.below() : door;
        Direction facing = state.getValue(DoorBlock.FACING);
        BlockPos front = lower.relative(facing);
        BlockPos back = lower.relative(facing.getOpposite());

        // sides[0] is the block outside the door and sides[1] the block inside. On a tie the back
        // block comes first.
        return front.distSqr(worldPosition) > back.distSqr(worldPosition)
                ? new BlockPos[]{front, back}
                : new BlockPos[]{back, front};
    }

    public Direction customerSide() {
        long now = level == null ? 0 : level.getGameTime();
        if (this.customerSide != null && now - sideCheckedAt < 100) {
            return this.customerSide;
        }

        sideCheckedAt = now;
        Direction opposite = facing().getOpposite();
        Direction facing = facing();

        BlockPos backSpot = frontOn(opposite);
        BlockPos frontSpot = frontOn(facing);
        BlockPos[] sides = doorSides();
        // Only the facing side standable picks facing. With both standable and a door, the spot
        // nearer the inside door block wins, and ties go to the opposite side. Every other case
        // picks the opposite side.
        if (backSpot == null && frontSpot != null) {
            this.customerSide = facing;
        } else if (backSpot != null && frontSpot != null && sides != null) {
            this.customerSide = backSpot.distSqr(sides[1]) <= frontSpot.distSqr(sides[1]) ? opposite : facing;
        } else {
            this.customerSide = opposite;
        }
        return this.customerSide;
    }

    /** A real standing spot in front of the register block on {@code side}, or null when there
     * is none. */
    private BlockPos frontOn(Direction side) {
        BlockPos base = worldPosition.relative(side);
        // Prefers the same level, then one and two below; one above is tried last.
        for (int dy : new int[]{0, -1, -2, 1}) {
            if (standable(base.above(dy))) return base.above(dy);
        }

        return null;
    }

    /** The spot customers stand at to be served, or the block in front of the register on the
     * customer side when there's no standable spot. */
    public BlockPos front() {
        BlockPos spot = frontOn(customerSide());
        // The fallback block may not be standable.
        return spot != null ? spot : worldPosition.relative(customerSide());
    }

    /**
     * True when {@code p} is one to four blocks behind the counter's run, from three below to
     * two above the register.
     */
    public boolean behindCounter(BlockPos p) {
        Direction bar = customerSide().getOpposite();
        Direction along = bar.getClockWise();
        int dx = p.getX() - worldPosition.getX();
        int dy = p.getY() - worldPosition.getY();
        int dz = p.getZ() - worldPosition.getZ();
        // depth counts blocks away from the customers; side counts blocks along the counter.
        int depth = dx * bar.getStepX() + dz * bar.getStepZ();
        int side = dx * along.getStepX() + dz * along.getStepZ();
        // The counter is measured at most once per customer-side check, since measureCounter
        // copies sideCheckedAt.
        if (counterMeasuredAt != sideCheckedAt) measureCounter(along);
        return depth >= 1
                && depth <= 4
                && side >= counterFrom
                && side <= counterTo
                && dy >= -3 && dy <= 2;
    }

    /** True when {@code p} is in the counter's row along the bar face, at or above the
     * register's own height. */
    public boolean onCounter(BlockPos p) {
        Direction bar = customerSide().getOpposite();
        Direction along = bar.getClockWise();
        int dx = p.getX() - worldPosition.getX();
        int dz = p.getZ() - worldPosition.getZ();
        if (counterMeasuredAt != sideCheckedAt) measureCounter(along);

        int depth = dx * bar.getStepX() + dz * bar.getStepZ();
        int side = dx * along.getStepX() + dz * along.getStepZ();
        return depth == 0
                && side >= counterFrom
                && side <= counterTo
                && p.getY() >= worldPosition.getY();
    }

    /** Walks the counter blocks below the register to either side, up to 16, stopping at the
     * first gap. */
    private void measureCounter(Direction along) {
        // Stamped before the level check, so a missing level doesn't trigger a remeasure on every
        // call.
        counterMeasuredAt = sideCheckedAt;
        if (level == null) return;
        int hi = 0;
        int lo = 0;
        while (hi < 16 && counter(worldPosition.below().relative(along, hi + 1))) hi++;
        while (lo > -16 && counter(worldPosition.below().relative(along, lo - 1))) lo--;
        counterFrom = lo;
        counterTo = hi;
    }

    /** A counter block: solid at least half a block high, and neither a seat block nor a
     * linked seat. */
    private boolean counter(BlockPos p) {
        BlockState state = level.getBlockState(p);
        VoxelShape shape = state.getCollisionShape(level, p);
        return !shape.isEmpty()
                && shape.max(Direction.Axis.Y) >= 0.5
                && !(state.getBlock() instanceof SeatBlock)
                && !seats.contains(p);
    }

    /**
     * A random floor spot near {@code near} nobody else has claimed, so crowds spread out
     * rather than clumping on one block. Spots behind the counter and the serving spot itself
     * are never chosen. Null when nothing is found.
     */
    public BlockPos claimStandingSpot(BarPatron patron, BlockPos near, RandomSource random) {
        return claimStandingSpot(patron, near, random, 0);
    }

    /**
     * Like the other overload, but never closer than {@code minDistance} to the counter's
     * front block.
     */
    public BlockPos claimStandingSpot(BarPatron patron, BlockPos near, RandomSource random, double minDistance) {
        for (int i = 0; i < 24; i++) {
            // 24 tries within 3 blocks on X and Z, each tested at the same height, one below and
            // one above.
            BlockPos p = near.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3);
            for (int dy : new int[]{0, -1, 1}) {
                BlockPos q = p.above(dy);
                if (!standable(q) || behindCounter(q) || q.equals(front())) continue;
                // Squared distances are compared; a minDistance of 0 turns the check off.
                if (minDistance > 0 && q.distSqr(front()) < minDistance * minDistance) continue;
                UUID owner = claims.get(q);
                // Overwrites a stale claim. The patron's earlier spots stay claimed until
                // releaseSpot.
                if (owner == null || owner.equals(patron.getUUID()) || !patrons.containsKey(owner)) {
                    claims.put(q.immutable(), patron.getUUID());
                    return q.immutable();
                }
            }
        }
        return null;
    }

    /** True when there's a floor to stand on at {@code p}. */
    public boolean standable(BlockPos p) {
        return level != null && !Double.isNaN(BarWorker.floorAt(level, p));
    }

    public void releaseSpot(BarPatron patron, BlockPos spot) {
        // Only the holder can release, so a spot already taken by someone else stays theirs.
        if (spot != null && patron.getUUID().equals(claims.get(spot))) claims.remove(spot);
    }

    /** The nearest free seat within {@code range} of {@code near}, reserved. Null when there
     * is none. */
    public BlockPos claimSeat(BarPatron patron, BlockPos near, double range) {
        return claimSeat(patron, near, range, Set.of());
    }

    /**
     * Same as {@link #claimSeat(BarPatron, BlockPos, double)} but skipping any seat in
     * {@code exclude}.
     */
    public BlockPos claimSeat(BarPatron patron, BlockPos near, double range, Set<BlockPos> exclude) {
        if (level == null) return null;
        // Drops every claim the patron holds, standing spots too.
        releaseSeat(patron);
        BlockPos best = null;
        // The range is squared. With <= a seat exactly at range qualifies, and on equal distance
        // the later seat wins.
        double bestDistance = range * range;
        for (BlockPos seat : seats) {
            UUID owner = claims.get(seat);
            if (owner != null && !owner.equals(patron.getUUID()) && patrons.containsKey(owner)) continue;
            if (exclude.contains(seat)) continue;
            // The block must still be a seat and be empty.
            if (!SeatEntity.seat(level.getBlockState(seat)) || SeatEntity.occupied(level, seat)) continue;
            double d = seat.distSqr(near);
            if (d <= bestDistance) {
                best = seat;
                bestDistance = d;
            }
        }
        if (best != null) claims.put(best, patron.getUUID());
        return best;
    }

    /** Reserves {@code seat} for the patron without dropping their other claims. */
    public void keepSeat(BarPatron patron, BlockPos seat) {
        if (seat != null) claims.put(seat, patron.getUUID());
    }

    public void releaseSeat(BarPatron patron) {
        // Removes every claim the patron holds, not just seats.
        claims.values().removeIf(id -> id.equals(patron.getUUID()));
    }

    public void pay(int dollars) {
        // Negative amounts add nothing; the till never exceeds MAX_TILL.
        this.till = Math.min(MAX_TILL, this.till + Math.max(0, dollars));
        setChanged();
    }

    public int level(BarUpgrades.Upgrade u) {
        return upgrades[u.ordinal()];
    }

    public int maxCapacity() {
        // Example: PREMISES level 2 gives 26.
        return MAX_CAPACITY + 3 * level(BarUpgrades.Upgrade.PREMISES);
    }

    /** What a product costs here. */
    public int price(BarProducts.Product p, boolean shot) {
        return p.price(shot);
    }

    public void refund(int dollars) {
        // The till and the day's takings both fall by the refund, each floored at 0.
        this.till = Math.max(0, this.till - dollars);
        this.takingsToday = Math.max(0, this.takingsToday - dollars);
        setChanged();
    }

    /** Takes every empty bottle and shot glass within 16 blocks back onto the dish shelf. */
    public void collectEmpties() {
        if (level == null) return;
        for (BlockPos p : BlockPos.betweenClosed(
                worldPosition.offset(-16, -3, -16), worldPosition.offset(16, 1, 16))) {
            BlockState state = level.getBlockState(p);
            if (state.is(Dratavia.PLACED_BOTTLE.get())
                    && level.getBlockEntity(p) instanceof BottleEntity b
                    && empty(b.bottle)) {
                returnDish(b.bottle.copy());
                b.bottle = ItemStack.EMPTY;
                level.removeBlock(p, false);
            } else if (state.is(Dratavia.PLACED_SHOT_GLASS.get())
                    && level.getBlockEntity(p) instanceof ShotGlassEntity g
                    && !ShotGlassItem.filled(g.glass)) {
                returnDish(new ItemStack(Dratavia.SHOT_GLASS.get()));
                g.glass = ItemStack.EMPTY;
                level.removeBlock(p, false);
            }
        }
    }

    private static boolean empty(ItemStack s) {
        return s.is(Items.GLASS_BOTTLE) || s.is(Dratavia.BEER_MUG.get())
                || s.is(Dratavia.ROCKS_GLASS.get()) || s.is(Dratavia.HIGHBALL_GLASS.get())
                || s.is(Dratavia.MARTINI_GLASS.get()) || s.is(Dratavia.MARGARITA_GLASS.get());
    }

    /** Resets the day's counters when a new day starts, and pays wages unless it's the first
     * day seen. */
    private void rollDay() {
        if (level == null) return;
        // 24000 ticks make a day.
        long day = level.getDayTime() / 24000L;
        if (day == ledgerDay) return;
        boolean newDay = ledgerDay >= 0;
        ledgerDay = day;
        walkoutsToday = 0;
        tipsToday = 0;
        takingsToday = 0;
        servedToday = 0;
        setChanged();
        if (newDay) payWages();
    }

    /** The daily payroll; the barkeep costs nothing while sent home. */
    public int wages() {
        int total = 0;
        for (BarUpgrades.Upgrade u : BarUpgrades.Upgrade.values()) {
            // Only the barkeep is skipped while sent home; every other upgrade is always charged.
            if (u != BarUpgrades.Upgrade.BARKEEP || !staffOff) {
                total += u.wage * level(u);
            }
        }

        return total;
    }

    /** The loaded safes within 16 blocks that are linked to this register. */
    public List<SafeEntity> safes() {
        List<SafeEntity> list = new ArrayList<>();
        if (level == null) return list;
        int range = 16;
        for (BlockPos q : BlockPos.betweenClosed(
                worldPosition.offset(-range, -4, -range), worldPosition.offset(range, 4, range))) {
            // Skips unloaded positions.
            if (!level.isLoaded(q)) continue;
            if (level.getBlockEntity(q) instanceof SafeEntity s && s.register() == this) {
                list.add(s);
            }
        }
        return list;
    }

    /** The linked safes' total balance, searching for the safes at most every 60 ticks. */
    public int safeBalance() {
        if (level == null) return 0;
        if (level.getGameTime() - safesCheckedAt > 60) {
            safesCheckedAt = level.getGameTime();
            cachedSafes = safes();
        }
        long sum = 0;
        for (SafeEntity s : cachedSafes) if (!s.isRemoved()) sum += s.balance;
        // Capped at 2^30 - 1 so the high half (>> 15) stays at most 32767, like the other split
        // values.
        return (int) Math.min(1073741823L, sum);
    }

    /** Pays the day's wages from the safes first, then the till. When both together can't
     * cover it, the staff upgrades are lost and the staff quit. Nearby players are told. */
    public void payWages() {
        int total = wages();
        if (total == 0 || level == null) return;
        // Searches afresh rather than using the 60-tick cache.
        List<SafeEntity> safes = safes();
        long inSafes = 0;
        for (SafeEntity s : safes) inSafes += s.balance;
        String message;
        // Checking both funds together first guarantees the till can't go below zero after the
        // safes are drained.
        if (inSafes + till >= total) {
            int fromSafe = 0;
            // Safes are drained in list order; the till pays the rest. Example: wages 50 with 30
            // in the safes takes 30 from the safes and 20 from the till.
            for (SafeEntity s : safes) {
                int take = Math.min(s.balance, total - fromSafe);
                if (take > 0) {
                    s.balance -= take;
                    fromSafe += take;
                    s.setChanged();
                    s.sync();
                }
            }
            till -= total - fromSafe;
            message = "Paid your staff $" + total + " in wages"
                    + (fromSafe == total
                    ? " from the safe"
                    : fromSafe > 0 ? " ($" + fromSafe + " from the safe, $" + (total - fromSafe) + " from the till)"
                    : " from the till");
        } else {
            // Only the staff upgrades are reset; the safes and the till are left untouched.
            for (BarUpgrades.Upgrade u : BarUpgrades.Upgrade.values()) {
                if (u.staff()) upgrades[u.ordinal()] = 0;
            }

            dismissStaff();
            message = "Not enough in the safe or the till for wages ($" + total + "): your staff quit";
        }

        // Told to players within 48 blocks.
        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(48))) {
            p.displayClientMessage(Component.literal(message), false);
        }

        sync();
    }

    /**
     * Hires barkeeps until their number matches the barkeep level, or sends the extra ones home.
     */
    public void keepStaff(ServerLevel server) {
        // Rolling here means wages are paid on a new day even when nothing is sold.
        rollDay();
        List<BarWorker> staff = staff(server);
        int wanted = staffOff ? 0 : level(BarUpgrades.Upgrade.BARKEEP);
        for (int i = staff.size(); i < wanted; i++) {
            BlockPos home = workerHome();
            BarWorker w = Dratavia.BAR_WORKER.get().create(server);
            if (w == null || home == null) return;
            BlockPos[] sides = doorSides();
            // A barkeep just called in enters through the inside door block when it is standable;
            // otherwise they appear at their home spot.
            BlockPos at = callIn && sides != null && standable(sides[1]) ? sides[1] : home;
            double y = BarWorker.floorAt(level, at);
            w.moveTo(at.getX() + 0.5, Double.isNaN(y) ? at.getY() : y, at.getZ() + 0.5,
                    customerSide().toYRot(), 0);
            int look = server.random.nextInt(0x10000);
            for (int tries = 0; tries < 30; tries++) {
                boolean clash = false;
                for (BarWorker other : staff) {
                    // A look clashes if its low 16 bits match a worker's, or if its lowest bit
                    // matches a worker's. After 30 tries the last look is used even if it still
                    // clashes.
                    if ((other.skin() & 0xffff) == look || ((other.skin() ^ look) & 1) == 0) clash = true;
                }
                if (!clash) break;
                look = server.random.nextInt(0x10000);
            }
            w.hire(worldPosition, (look | styleBit()));
            staff.add(w);
            server.addFreshEntity(w);
            if (at != home) {
                w.say(server.random.nextBoolean() ? "Evening, boss!" : "Reporting for duty!");
            }
        }

        // Cleared after one pass even if no hire happened, so the door entrance applies only to
        // this round.
        callIn = false;
        // Extras beyond the wanted count leave in staff() order. They say goodbye only when sent
        // home.
        for (int i = wanted; i < staff.size(); i++) {
            staff.get(i).goHome(staffOff
                    ? (server.random.nextBoolean() ? "Night, boss. See you tomorrow." : "Off home, then. Night!")
                    : null);
        }
    }

    public List<BarWorker> staff(ServerLevel server) {
        return server.getEntitiesOfClass(BarWorker.class, new AABB(worldPosition).inflate(48),
                w -> worldPosition.equals(w.registerPos()));
    }

    private void dismissStaff() {
        if (!(level instanceof ServerLevel server)) return;
        for (BarWorker w : staff(server)) {
            w.say("No pay, no work. I'm off.");
            w.quit();
        }
    }

    /** Where a barkeeper is placed: a standable spot right behind the register, else any
     * standable spot behind the counter nearby; null when there is none. */
    public @Nullable BlockPos workerHome() {
        BlockPos base = worldPosition.relative(customerSide().getOpposite());
        for (int dy : new int[]{-1, -2, -3, 0, 1}) {
            if (standable(base.above(dy))) return base.above(dy);
        }

        // Returns the first match in scan order, not the nearest.
        for (int r = 1; r <= 3; r++) {
            for (BlockPos q : BlockPos.betweenClosed(base.offset(-r, -3, -r), base.offset(r, 1, r))) {
                if (standable(q) && behindCounter(q)) return q.immutable();
            }
        }

        return null;
    }

    public List<BarPatron> waitingCustomers(ServerLevel server) {
        List<BarPatron> list = new ArrayList<>();
        for (UUID id : patrons.keySet()) {
            if (server.getEntity(id) instanceof BarPatron p && p.unserved() && p.product() != null) list.add(p);
        }

        // Oldest waiter first.
        list.sort(Comparator.comparingLong(BarPatron::waitingSince));
        return list;
    }

    /** True when the register sits two or more blocks above the serving spot. */
    public boolean tallBar() {
        // Example: register at y 66 and serving spot at y 64 makes a tall bar.
        return worldPosition.getY() - front().getY() >= 2;
    }

    private void reputation(int change) {
        reputation = Math.max(0, Math.min(100, reputation + change));
        setChanged();
    }

    /** A patron was served. Quick service lifts the reputation, and the sale lands in today's
     * ledger. */
    public void served(int price, int waited) {
        rollDay();
        servedToday++;
        takingsToday = Math.min(MAX_TILL, takingsToday + price);
        // Under 400 gives +2, under 1600 gives +1, anything longer gives 0.
        reputation(waited < 400 ? 2 : waited < 1600 ? 1 : 0);
    }

    /** Records a tip in today's ledger. */
    public void tipped(int dollars) {
        rollDay();
        tipsToday += dollars;
        setChanged();
    }

    /** A patron walked out: counted in today's ledger, and the reputation drops. */
    public void walkedOut() {
        rollDay();
        walkoutsToday++;
        reputation(-4);
    }

    /** Lowers the reputation by {@code amount}. */
    public void hurtReputation(int amount) {
        reputation(-amount);
    }

    /** Counts another visit for a known regular, or sometimes learns the patron as a new one. */
    public void remember(BarPatron patron) {
        for (int i = 0; i < regulars.size(); i++) {
            Regular r = regulars.get(i);

            // 0x400000 is excluded so a medieval regular is matched regardless of what style
            // the bar is currently set to.
            if ((r.skin() & ~0x400000) == (patron.skin() & ~0x400000)) {
                // Keeps the name. Stores the patron's current skin; half the time the patron's
                // current order becomes the favourite.
                regulars.set(i, new Regular(r.name(), patron.skin(),
                        patron.order() >= 0 && patron.getRandom().nextBoolean() ? patron.order() : r.favourite(),
                        r.visits() + 1));
                sync();
                return;
            }
        }
        if (patron.regular()) return;
        // Patrons on their third or later visit are always learned. Earlier ones are learned with
        // chance 0.35 + reputation / 300, about 0.52 at reputation 50 and 0.68 at 100.
        if (patron.visits() < 2 && !(patron.getRandom().nextFloat() < 0.35f + reputation / 300f)) return;
        if (regulars.size() >= MAX_REGULARS) {
            // Drops the regular with the fewest visits, the first such one on a tie.
            regulars.remove(regulars.stream().min(Comparator.comparingInt(Regular::visits)).orElseThrow());
        }

        // A missing order (negative) is stored as favourite 0.
        regulars.add(new Regular(patron.name(), patron.skin(), Math.max(0, patron.order()), 1));
        sync();
    }

    /** Whether a regular comes back this time, and which one, picked at random among those not
     * already inside. */
    private Regular returning(ServerLevel server) {
        // Chance 0.15 + 0.004 per reputation point: 0.35 at reputation 50, 0.55 at 100.
        if (regulars.isEmpty() || server.random.nextFloat() > 0.15f + reputation * 0.004f) return null;
        Set<String> inside = new HashSet<>();
        for (UUID id : patrons.keySet()) {
            // Skins are compared without the style bit, so a regular is found inside in either
            // style.
            if (server.getEntity(id) instanceof BarPatron p) inside.add("" + (p.skin() & ~0x400000));
        }

        List<Regular> free = new ArrayList<>();
        for (Regular r : regulars) {
            if (!inside.contains((r.skin() & ~0x400000) + "")) free.add(r);
        }

        if (free.isEmpty()) return null;
        return free.get(server.random.nextInt(free.size()));
    }

    public int empties() {
        // Counts every empty placed bottle and every unfilled shot glass in the box collectEmpties
        // scans.
        if (level == null) return 0;
        int n = 0;

        for (BlockPos p : BlockPos.betweenClosed(worldPosition.offset(-16, -3, -16), worldPosition.offset(16, 1, 16))) {
            Block b = level.getBlockState(p).getBlock();
            if ((b == Dratavia.PLACED_BOTTLE.get()
                    && level.getBlockEntity(p) instanceof BottleEntity e && empty(e.bottle))
                    || (b == Dratavia.PLACED_SHOT_GLASS.get()
                    && level.getBlockEntity(p) instanceof ShotGlassEntity g && !ShotGlassItem.filled(g.glass))) {
                n++;
            }
        }

        return n;
    }

    /** Takes a returned dish into the shelf, stacking onto an existing slot where it can. */
    public void returnDish(ItemStack dish) {
        if (dish.isEmpty()) return;
        // Shrinks the caller's stack; whatever doesn't fit on the shelf is left in it.
        for (int i = 0; i < dishes.size() && !dish.isEmpty(); i++) {
            ItemStack slot = dishes.get(i);

            if (slot.isEmpty()) {
                dishes.set(i, dish.copy());
                dish.setCount(0);
            } else if (ItemStack.isSameItemSameComponents(slot, dish)
                    && slot.getCount() < slot.getMaxStackSize()) {
                int move = Math.min(dish.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(move);
                dish.shrink(move);
            }
        }
        setChanged();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CashRegisterEntity register) {
        if (!(level instanceof ServerLevel server)) return;

        long now = level.getGameTime();
        // Flag 3 updates neighbours and sends the change to clients; written only when the value
        // differs.
        if (state.getValue(CashRegisterBlock.OPEN) != register.open) {
            level.setBlock(pos, state.setValue(CashRegisterBlock.OPEN, register.open), Block.UPDATE_ALL);
        }

        if (now % 10 == 0) {
            // Patrons not re-tracked within 40 ticks are dropped first, so the claim sweep below
            // also frees their positions.
            register.patrons.values().removeIf(seen -> now - seen > 40);
            register.claims.values().removeIf(id -> !register.patrons.containsKey(id));

            // Head is the queuing patron with the earliest waitingSince, or null when nobody
            // queues.
            register.head = null;
            long earliest = Long.MAX_VALUE;
            for (UUID id : register.patrons.keySet()) {
                if (server.getEntity(id) instanceof BarPatron p
                        && p.queuing() && p.waitingSince() < earliest) {
                    earliest = p.waitingSince();
                    register.head = id;
                }
            }
        }

        // The cooldown only counts down while the bar is ready and has room.
        if (register.ready() && register.patrons.size() < register.capacity && --register.spawnCooldown <= 0) {
            long time = level.getDayTime() % 24000;
            // Day time 12000 to 22999 halves the wait; 9000 to 11999 and 23000 up give 0.8; the
            // rest of the day gives 1.2.
            float evening = time >= 12000 && time < 23000 ? 0.5f : time >= 9000 ? 0.8f : 1.2f;
            // Example: base 1200, evening 0.5, reputation 50 (factor 1.0), advertising 2 (factor
            // 0.8) gives 480 ticks. Reputation 100 gives a factor of 0.6 and reputation 0 gives
            // 1.4.
            register.spawnCooldown = (int) ((600 + level.random.nextInt(1800))
                    * evening
                    * (1.4f - register.reputation / 125f)
                    * (1 - 0.1f * register.level(BarUpgrades.Upgrade.ADVERTISING)));
            register.trySpawn(server);
        }

        // Every 200 ticks: roll the ledger day and keep the staff count right.
        if (now % 200 == 100) register.keepStaff(server);

        // Counts down every tick, then tries every 200 ticks. The 0, 50, 100 and 150 offsets keep
        // the checks on different ticks.
        if (register.robberCooldown > 0) {
            register.robberCooldown--;
        } else if (now % 200 == 150) {
            register.maybeRobbery(server);
        }

        if (--register.messCooldown <= 0) {
            register.messCooldown = 1200 + level.random.nextInt(1200);
            register.checkMess(server);
        }

        if (register.fightCooldown > 0) register.fightCooldown--;
        else if (now % 200 == 0) register.maybeFight(server);

        if (register.eventCooldown > 0) register.eventCooldown--;
        else if (now % 100 == 50) register.maybeEvent(server);
    }

    /** Sometimes starts a robbery when at least three patrons are calm and nobody is fighting
     * or already robbing. */
    void maybeRobbery(ServerLevel server) {
        if (!ready() || !open) return;
        int calm = 0;
        for (UUID id : patrons.keySet()) {
            if (!(server.getEntity(id) instanceof BarPatron p)) continue;
            // An existing robber or any fighter cancels the robbery, even after calm patrons were
            // counted.
            if (p.robber()) return;
            if (p.state() == BarPatron.State.ENJOYING || p.state() == BarPatron.State.TO_SEAT
                    || p.state() == BarPatron.State.WAITING) {
                calm++;
            }

            if (p.state() == BarPatron.State.FIGHTING) return;
        }

        // Needs three calm patrons, then a 1 in 3 chance.
        if (calm < 3 || server.random.nextInt(3) != 0) return;

        startRobbery(server);
    }

    /** Spawns a customer who turns robber, and resets the robbery cooldown. Returns the robber,
     * or null when none could be spawned. */
    public BarPatron startRobbery(ServerLevel server) {
        BarPatron robber = spawnCustomer(server);
        if (robber != null) robber.becomeRobber();
        // Reset even when no robber spawned: 14000 to 27999 ticks.
        robberCooldown = 14000 + server.random.nextInt(14000);
        return robber;
    }

    /** Now and then starts an event with one of the patrons who are enjoying themselves and
     * free to chat. */
    void maybeEvent(ServerLevel server) {
        List<BarPatron> ready = new ArrayList<>();
        for (UUID id : patrons.keySet()) {
            if (!(server.getEntity(id) instanceof BarPatron p)) continue;
            if (p.state() == BarPatron.State.ENJOYING && !p.talking() && p.canChat()) ready.add(p);
        }

        if (ready.isEmpty() || server.random.nextInt(2) != 0) return;

        if (ready.get(server.random.nextInt(ready.size())).startEvent(null)) {
            // Reset only when an event starts; otherwise another try comes at the next 100-tick
            // slot.
            eventCooldown = 700 + server.random.nextInt(1500);
        }
    }

    public boolean free(BlockPos pos, BarPatron patron) {
        UUID owner = claims.get(pos);
        return owner == null || owner.equals(patron.getUUID()) || !patrons.containsKey(owner);
    }

    public BarPatron trySpawn(ServerLevel server) {
        if (!ready() || patrons.size() >= capacity) return null;
        int room = capacity - patrons.size();

        // With seats linked, a group is also limited to the free seats.
        if (!seats.isEmpty()) room = Math.min(room, freeSeats());
        if (room <= 0) return null;

        int roll = server.random.nextInt(100);
        // Group size is 1 at 30%, 2 at 35%, 3 at 20% and 4 at 15%, then capped by the room left.
        int size = roll < 30 ? 1 : roll < 65 ? 2 : roll < 85 ? 3 : 4;
        List<BarPatron> group = spawnGroup(server, Math.min(size, room));
        return group.isEmpty() ? null : group.get(0);
    }

    /** Usable loaded seats minus the patrons already here. */
    public int freeSeats() {
        if (level == null) return 0;
        int usable = 0;
        for (BlockPos seat : seats) {
            if (level.isLoaded(seat) && SeatEntity.seat(level.getBlockState(seat))) usable++;
        }
        // Subtracts every patron, seated or not, so the result can be zero or negative.
        return usable - patrons.size();
    }

    /** Spawns a group sharing one group id, each member arriving 20 ticks after the last. */
    public List<BarPatron> spawnGroup(ServerLevel server, int size) {
        List<BarPatron> group = new ArrayList<>();
        UUID id = UUID.randomUUID();
        for (int i = 0; i < size; i++) {
            BarPatron p = spawnCustomer(server, id, i * 20);
            if (p != null) group.add(p);
        }

        return group;
    }

    public BarPatron spawnCustomer(ServerLevel server) {
        return spawnCustomer(server, UUID.randomUUID(), 0);
    }

    public BarPatron spawnCustomer(ServerLevel server, UUID group, int delay) {
        BlockPos[] sides = doorSides();
        if (sides == null) return null;
        BarPatron patron = Dratavia.BAR_PATRON.get().create(server);
        if (patron == null) return null;

        BlockPos outside = sides[0];
        BlockPos inside = sides[1];
        Direction out = Direction.getNearest(outside.getX() - inside.getX(), 0, outside.getZ() - inside.getZ());

        // Start up to three blocks out from the door, wherever there's floor.
        BlockPos far = outside;
        // Prefers the farthest standable spot of 3, 2, then 1 out; otherwise the block outside the
        // door itself.
        for (int i = 3; i >= 1; i--) {
            if (standable(outside.relative(out, i))) {
                far = outside.relative(out, i);
                break;
            }
        }

        patron.moveTo(far.getX() + 0.5, far.getY(), far.getZ() + 0.5, out.getOpposite().toYRot(), 0);
        patron.finalizeSpawn(server, server.getCurrentDifficultyAt(outside), MobSpawnType.EVENT, null);

        Regular regular = returning(server);
        if (regular != null) patron.becomeRegular(regular);

        patron.setMedieval(medieval());
        patron.arrive(worldPosition, door, inside, outside, far, group, delay);
        server.addFreshEntity(patron);
        // Tracked at once so the new patron counts toward capacity straight away.
        track(patron);
        return patron;
    }

    /** Standing spots along the counter: each counter block's patron-facing neighbour that
     * someone can actually stand in. */
    public List<BlockPos> counterSpots() {
        List<BlockPos> spots = new ArrayList<>();
        if (level == null) return spots;

        Direction customer = customerSide();
        Direction along = customer.getClockWise();
        BlockPos base = worldPosition.below();
        for (int k = 0; k <= 6; k++) {
            // Column 0, then columns 1 to 6 on both sides: 13 in all.
            for (int sign : k == 0 ? new int[]{1} : new int[]{1, -1}) {
                BlockPos counter = base.relative(along, k * sign);

                VoxelShape shape = level.getBlockState(counter).getCollisionShape(level, counter);
                // Needs 0.9 of a block height, stricter than the 0.5 that counter() uses.
                if (shape.isEmpty() || shape.max(Direction.Axis.Y) < 0.9) continue;

                BlockPos front = counter.relative(customer);
                for (int dy : new int[]{0, -1}) {
                    if (standable(front.above(dy))) {
                        spots.add(front.above(dy).immutable());
                        break;
                    }
                }
            }
        }

        return spots;
    }

    /** The counter spot nearest {@code near}, other than the serving spot, that no other
     * patron holds; claimed in place of the patron's seat. */
    public BlockPos claimSpot(BarPatron patron, BlockPos near) {
        BlockPos front = front();

        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos spot : counterSpots()) {
            if (spot.equals(front)) continue;
            UUID owner = claims.get(spot);
            if (owner != null && !owner.equals(patron.getUUID()) && patrons.containsKey(owner)) continue;
            double d = spot.distSqr(near);
            if (d < bestDistance) {
                best = spot;
                bestDistance = d;
            }
        }

        if (best != null) {
            // Replaces all the patron's claims with this counter spot. With strict < the first of
            // equal spots wins.
            releaseSeat(patron);
            claims.put(best, patron.getUUID());
        }

        return best;
    }

    /** With five or more empties about, one enjoying patron complains and the reputation drops. */
    void checkMess(ServerLevel server) {
        if (empties() < 5) return;
        // Only the first enjoying, non-talking patron grumbles, and the reputation drops once.
        for (UUID id : patrons.keySet()) {
            if (!(server.getEntity(id) instanceof BarPatron p)) continue;
            if (p.state() != BarPatron.State.ENJOYING || p.talking()) continue;
            String[] grumbles = {"Could someone clear these empties?", "This bar's a mess.",
                    "Bartender, you've got a few glasses here...", "It's like a bottle graveyard in here."};
            p.say(grumbles[server.random.nextInt(grumbles.length)]);
            reputation(-1);
            return;
        }
    }

    /** Rarely starts a brawl between two drunk patrons. */
    public void maybeFight(ServerLevel server) {
        List<BarPatron> drunk = new ArrayList<>();
        for (UUID id : patrons.keySet()) {
            if (server.getEntity(id) instanceof BarPatron p && p.state() == BarPatron.State.ENJOYING && p.drunk() >= 4.5f) {
                drunk.add(p);
            }
        }

        if (drunk.size() < 2 || server.random.nextInt(12) != 0) return;
        // Collections.shuffle needs a java.util.Random, so one is seeded from the level's random
        // source.
        Collections.shuffle(drunk, new Random(server.random.nextLong()));

        BarPatron.brawl(drunk.get(0), drunk.get(1));
        reputation(-3);
        // 6000 to 11999 ticks.
        fightCooldown = 6000 + server.random.nextInt(6000);
    }

    public boolean startFight(BarPatron a, BarPatron b) {
        BarPatron.brawl(a, b);
        fightCooldown = 6000;
        return true;
    }

    /** Handles a button pressed in the register's menu. */
    public void button(Player player, int id) {
        if (level == null) return;
        switch (id) {
            case BUTTON_OPEN -> {
                open = !open;
                // Reopening brings the next arrival within 60 ticks.
                if (open) spawnCooldown = Math.min(spawnCooldown, 60);
            }

            case BUTTON_LESS -> capacity = Math.max(1, capacity - 1);
            case BUTTON_MORE -> capacity = Math.min(maxCapacity(), capacity + 1);
            case BUTTON_COLLECT -> collect(player);
            case BUTTON_DOOR, BUTTON_SEATS -> {
                RegisterLinking.start(player, worldPosition,
                        id == BUTTON_DOOR ? RegisterLinking.Mode.DOOR : RegisterLinking.Mode.SEATS);
                // Closes the menu so the player can click the blocks to link.
                player.closeContainer();
            }

            case BUTTON_CLEAR_SEATS -> {
                seats.clear();
                // Clears standing and counter claims as well as seats.
                claims.clear();
            }

            case BUTTON_ALL -> stock.set(0, BarProducts.ALL.size());
            case BUTTON_NONE -> stock.clear();
            case BUTTON_STAFF -> {
                staffOff = !staffOff;
                // The door entrance applies only when calling the barkeep back in.
                callIn = !staffOff;
                if (level instanceof ServerLevel server) keepStaff(server);
                if (level(BarUpgrades.Upgrade.BARKEEP) > 0) {
                    player.displayClientMessage(Component.literal(
                            staffOff ? "Sent your barkeep home (no wages while off)" : "Called your barkeep in"), true);
                }
            }
            case BUTTON_STYLE -> {
                // The style only changes while the bar is closed and empty.
                if (open || !patrons.isEmpty()) {
                    player.displayClientMessage(Component.literal(
                            "Close the store and wait for customers to leave before changing their style"), true);
                } else {
                    style = (style + 1) % STYLES.length;
                    if (level instanceof ServerLevel server) {
                        for (BarWorker w : staff(server)) w.setMedieval(medieval());
                    }
                    player.displayClientMessage(Component.literal("Customer style: " + STYLES[style]), true);
                }
            }
            default -> {
                // Ids from 100 up pick a product index; ids with no product change nothing.
                int product = id - BUTTON_STOCK;
                if (BarProducts.get(product) != null) stock.flip(product);
            }
        }

        sync();
    }

    public void collect(Player player) {
        // Paid out in stacks of 64; whatever doesn't fit in the inventory is dropped.
        int left = till;
        while (left > 0) {
            int n = Math.min(left, 64);
            left -= n;
            ItemStack cash = new ItemStack(Dratavia.CASH.get(), n);
            if (!player.getInventory().add(cash)) player.drop(cash, false);
        }

        for (var i = 0; i < dishes.size(); i++) {
            ItemStack dish = dishes.set(i, ItemStack.EMPTY);
            if (!dish.isEmpty() && !player.getInventory().add(dish)) player.drop(dish, false);
        }

        if (till > 0) {
            player.displayClientMessage(Component.literal("Collected $" + till), true);
        }

        // Zeroed only after the message has used the amount.
        till = 0;
    }

    /** @return true if the seat is now linked to this bar, false if it was unlinked or the
     * seat cap is reached. */
    public boolean toggleSeat(BlockPos pos) {
        if (seats.remove(pos)) {
            claims.remove(pos); // don't leave stale reservations behind
            sync();
            return false;
        }

        if (seats.size() >= MAX_SEATS) return false;
        seats.add(pos.immutable());
        sync();
        return true;
    }

    public void setDoor(BlockPos pos) {
        door = pos.immutable();
        sync();
    }

    public void dropContents() {
        if (level == null) return;
        int left = till;
        // Zeroed before dropping, so the cash is handed out once.
        till = 0;
        while (left > 0) {
            int n = Math.min(left, 64);
            left -= n;
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5, new ItemStack(Dratavia.CASH.get(), n));
        }

        Containers.dropContents(level, worldPosition, dishes);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.dratavia.cash_register");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new CashRegisterMenu(id, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Open", open);
        tag.putInt("Till", till);
        if (door != null) tag.putLong("Door", door.asLong());
        ListTag list = new ListTag();
        for (BlockPos seat : seats) list.add(LongTag.valueOf(seat.asLong()));
        tag.put("Seats", list);
        ContainerHelper.saveAllItems(tag, dishes, registries);
        tag.put("Profile", profile());
    }

    /** The bar's settings, upgrades, ledger, regulars and friendships, as stored under
     * {@code Profile}. */
    public CompoundTag profile() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Capacity", capacity);
        tag.putBoolean("StaffOff", staffOff);
        tag.putInt("Style", style);
        tag.putLongArray("Stock", stock.toLongArray());
        tag.putInt("Reputation", reputation);
        tag.putLong("LedgerDay", ledgerDay);
        CompoundTag levels = new CompoundTag();
        for (BarUpgrades.Upgrade u : BarUpgrades.Upgrade.values()) {
            // Only nonzero levels are written; a missing name loads as 0.
            if (level(u) > 0) levels.putInt(u.name(), level(u));
        }

        tag.put("UpgradeLevels", levels);
        tag.putInt("Served", servedToday);
        tag.putInt("Takings", takingsToday);
        tag.putInt("Tips", tipsToday);
        tag.putInt("Walkouts", walkoutsToday);
        ListTag regularList = new ListTag();
        for (Regular r : regulars) {
            CompoundTag e = new CompoundTag();
            e.putString("Name", r.name());
            e.putInt("Skin", r.skin());
            e.putInt("Favourite", r.favourite());
            e.putInt("Visits", r.visits());
            regularList.add(e);
        }

        tag.put("Regulars", regularList);
        // Saved in insertion order, so oldest-first dropping still holds after a load.
        tag.putLongArray("Friendships", friendships.stream().mapToLong(Long::longValue).toArray());

        return tag;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        open = tag.getBoolean("Open");
        till = Math.max(0, Math.min(MAX_TILL, tag.getInt("Till")));
        door = tag.contains("Door") ? BlockPos.of(tag.getLong("Door")) : null;
        seats.clear();

        for (Tag t : tag.getList("Seats", Tag.TAG_LONG)) {
            // Seats past MAX_SEATS are dropped.
            if (seats.size() < MAX_SEATS) seats.add(BlockPos.of(((LongTag) t).getAsLong()));
        }

        dishes.clear();
        ContainerHelper.loadAllItems(tag, dishes, registries);
        // Saves without a Profile tag keep these keys at the top level.
        loadProfile(tag.contains("Profile") ? tag.getCompound("Profile") : tag);
    }

    /** Restores what {@link #profile} stores. */
    public void loadProfile(CompoundTag tag) {
        capacity = tag.contains("Capacity") ? Math.max(1, Math.min(CAPACITY_LIMIT, tag.getInt("Capacity"))) : 8;

        staffOff = tag.getBoolean("StaffOff");
        style = Math.max(0, Math.min(STYLES.length - 1, tag.getInt("Style")));
        stock.clear();
        stock.or(BitSet.valueOf(tag.getLongArray("Stock")));
        // Drops bits past the last known product. The Math.max keeps the range's end at or past
        // its start, which BitSet.clear requires.
        stock.clear(BarProducts.ALL.size(), Math.max(BarProducts.ALL.size(), stock.length()));

        reputation = tag.contains("Reputation") ? Math.max(0, Math.min(100, tag.getInt("Reputation"))) : 50;
        // Reset first so upgrades missing from the tag end at 0.
        Arrays.fill(upgrades, 0);
        CompoundTag levels = tag.getCompound("UpgradeLevels");

        for (BarUpgrades.Upgrade u : BarUpgrades.Upgrade.values()) {
            upgrades[u.ordinal()] = Math.max(0, Math.min(u.maxLevel(), levels.getInt(u.name())));
        }

        // Any levels in the old array override the named levels read above.
        if (tag.contains("Upgrades")) {
            // Older saves kept the upgrade levels as an array in this order.
            String[] old = {"ADVERTISING", "PREMISES", "COMFORT", "PREMIUM", "BARBACK", "BOUNCER"};
            int[] saved = tag.getIntArray("Upgrades");

            for (int i = 0; i < Math.min(saved.length, old.length); i++) {
                for (BarUpgrades.Upgrade u : BarUpgrades.Upgrade.values()) {
                    if (u.name().equals(old[i])) upgrades[u.ordinal()] = Math.max(0, Math.min(u.maxLevel(), saved[i]));
                }
            }
        }

        // -1 when absent, so the first rollDay doesn't pay wages.
        ledgerDay = tag.contains("LedgerDay") ? tag.getLong("LedgerDay") : -1L;
        servedToday = tag.getInt("Served");
        takingsToday = tag.getInt("Takings");
        tipsToday = tag.getInt("Tips");
        walkoutsToday = tag.getInt("Walkouts");
        friendships.clear();

        for (long f : tag.getLongArray("Friendships")) {
            friendships.add(f);
        }

        regulars.clear();
        for (Tag e : tag.getList("Regulars", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) e;
            if (regulars.size() < MAX_REGULARS) {
                regulars.add(new Regular(c.getString("Name"), c.getInt("Skin"),
                        c.getInt("Favourite"), c.getInt("Visits")));
            }
        }
    }
}
