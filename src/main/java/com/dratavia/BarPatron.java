/*
 * Drives a bar customer mob around a cash register block entity. Each server tick,
 * customServerAiStep runs timers, conversations, seat claims and closing time, then one handler
 * per State. That takes the patron from the door through queueing, ordering, drinking and
 * socialising to walking out and discarding itself. Everything the client draws lives in synched
 * entity data written on the server. The register is looked up by position every tick and owns
 * seats, spots, prices and reputation; losing it sends the patron home. Movement goes through
 * walkTo, which adds a floor-grid fallback and stall recovery to vanilla pathing and reports
 * unreachable targets once through failed().
 */
package com.dratavia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class BarPatron extends PathfinderMob {
    /**
     * The ordinal is what travels in the STATE synched value and is clamped by state(); saves
     * store the name instead, and a name that no longer exists loads as WAITING.
     */
    public enum State { ARRIVING, WAITING, AWAIT_SHOT, TO_SEAT, ENJOYING, FIGHTING, LEAVING, ROBBING }

    /**
     * Skin value given to robbers. becomeRobber and loading OR it with the 0x400000 bit of the old
     * skin, the same bit setMedieval toggles, so a robber keeps that flag.
     */
    public static final int ROBBER_SKIN = 2097152;
    /**
     * 4.5 is the drunkenness at which patrons slur their lines, wobble while walking, walk slower
     * and open dialogue drunk; the checks below use the same value.
     */
    public static final float DRUNK_FACE = 4.5F;
    /**
     * Upper bound for random skins: finalizeSpawn draws 0 to 65535, and a regular's stored skin is
     * passed through Medieval.keep with this bound.
     */
    public static final int SKINS = 65536;
    /**
     * Base waiting patience in ticks, 4 minutes at 20 ticks per second. startWaiting scales it by
     * reputation and the COMFORT upgrade: reputation 50 with COMFORT level 2 gives 4800 × (0.8 +
     * 50/250) × 1.3 = 6240 ticks. The impatience level shown to clients still measures against
     * this unscaled value.
     */
    public static final int PATIENCE = 4800;
    /**
     * Patience granted once a shot is promised: serve sets patience to this and awaitShot counts
     * it down every tick, so a poured glass must appear within 150 seconds.
     */
    public static final int SHOT_PATIENCE = 3000;
    /**
     * Length of one sip animation in ticks. sip() counts down from it after each SIP stamp, and a
     * cigar in use goes back to the ashtray SIP_TICKS + 10 ticks after a puff.
     */
    public static final int SIP_TICKS = 40;

    /**
     * Synched values written on the server and read for rendering. SIP and EMOTE_AT hold the game
     * time, cast to int, of the last sip and gesture, so clients work out animation age
     * themselves; IMPATIENCE holds 0 to 2.
     */
    private static final EntityDataAccessor<Integer> SKIN = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ORDER = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SHOT = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> SIP = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DRUNK = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<String> SPEECH = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DANCING = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CROUCH = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> EMOTE = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> EMOTE_AT = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> MOUTH = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> NAME = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> IMPATIENCE = SynchedEntityData.defineId(BarPatron.class, EntityDataSerializers.INT);

    /**
     * Positions handed over by arrive: the register, the door, a point on each side of it, and the
     * final walk-off point. Any of them may be null; arriving then starts at once and leaving
     * walks to the walk-off point instead of the door route.
     */
    private BlockPos register;
    private BlockPos door;
    private BlockPos inside;    // just inside the door
    private BlockPos outside;   // just outside the door
    private BlockPos far;       // walk-off point
    /**
     * Claims made through the register: seat is a sitting place, spot a standing place, wander a
     * temporary mingling target. Each is re-kept every tick while not leaving and cleared by
     * leave.
     */
    private BlockPos seat;
    private BlockPos spot;
    private BlockPos wander;
    /**
     * Patrons sharing this id are mates: they sit near each other, chat first with each other and
     * leave together. Each starts in its own group until arrive or joinGroup sets one.
     */
    private UUID group = UUID.randomUUID();
    @Nullable private UUID partner;     // who I'm fighting
    /**
     * Seats and spots that proved unreachable or refused sitting. claimSeat is given this set so
     * they are skipped, and it is emptied every 1200 ticks so they get another try.
     */
    private final Set<BlockPos> avoid = new HashSet<>();
    private long waitingSince;
    private int patience = PATIENCE;
    /**
     * Counters for the state handlers: sipsLeft and sipTimer run the current drink or smoke,
     * lingerTicks the idle time before decide(), visits against maxVisits the finished drinks
     * against the cap, speechTicks the life of the current speech bubble.
     */
    private int sipsLeft, sipTimer, lingerTicks, visits, maxVisits = 3, speechTicks, walkTicks, fightTicks;
    /**
     * leg and legTicks track progress along the door route; callCooldown and socialCooldown are
     * lowered per call rather than per tick; pendingTicks delays pendingLine.
     */
    private int hitCooldown, arriveDelay, leg, legTicks, callCooldown = 100, socialCooldown = 100, pendingTicks;
    /**
     * Idle behaviour timers: glances, held looks, crouch toggles and bursts, fidget steps, the
     * stay at a mingling spot, and the gap between mingling attempts.
     */
    private int glanceTicks, lookTicks, crouchTicks, crouchBursts, fidgetTicks = 100, wanderTicks, mingleCooldown = 400;
    /**
     * bestDistance is the closest squared distance reached on the current door leg, which
     * followLeg uses to spot a stall; pace is this patron's speed factor, 0.95 to 1.25 from
     * finalizeSpawn.
     */
    private double bestDistance = Double.MAX_VALUE, pace = 1.0;
    /**
     * walkTo bookkeeping: the best squared distance to navTarget so far and the ticks without
     * progress; a new target resets all of them.
     */
    private double navBest = Double.MAX_VALUE;
    private int navTicks;
    private BlockPos navTarget;
    /**
     * Floor-route fallback: whether it is active, whether it has been tried for this target, how
     * many times it has replanned, and the nodes still ahead.
     */
    private boolean gridMode, gridTried; private int gridReplans;
    private final ArrayDeque<BlockPos> gridRoute = new ArrayDeque<>();
    /**
     * navFailed is raised by walkTo after a long stall or a refused path and consumed by failed();
     * wanderArrived marks reaching the mingling spot; jogger patrons walk out 35% faster.
     */
    private boolean navFailed, wanderArrived, jogger;
    private Vec3 lookTarget;
    /**
     * Drunkenness at which decide() sends the patron home unless asked to stay; finalizeSpawn
     * draws 4 to 10, and a save without the key loads 6.
     */
    private float limit = 6;
    /**
     * announced: the order has been spoken; complained: a wrong shot was noticed this wait;
     * orderedHere: an order was received here, which changes where they wait; openedDoor: this
     * patron may close the door; stay: skip leaving in the next decide().
     */
    private boolean announced, complained, orderedHere, openedDoor, stay;
    private String pendingLine = "";
    /**
     * The same object is shared by every cast member, and endTalk clears it on all of them.
     */
    BarTalk.Conversation talk;          // driven by the cast's first member
    /**
     * Ticks before this patron may start a conversation; social() lowers it by 20 every 20 ticks.
     * The random start of 100 to 399 staggers patrons spawned together.
     */
    private int chatCooldown = 100 + (int) (Math.random() * 300), gazeTicks;
    private int pendingEmoteTicks;
    private BarTalk.Emote pendingEmote = BarTalk.Emote.NONE;
    private BlockPos seatApproach;      // chosen per seat, not re-picked every tick
    private BlockPos ashtray; private int ashtrayTicks;
    private int chug;                   // sips left to chug on a fast cadence
    /**
     * regular: a remembered customer with a name and favourite; usual: the current order is the
     * favourite; angry: leaving unhappy, so gone() won't remember them; rang: the door bell has
     * played; stander: never claims a seat.
     */
    private boolean regular, usual, angry, rang, stander;
    /**
     * dialogueWith is the player in a menu conversation, which freezes the patron; rapport is
     * changed by dialogue effects and kept within -5..10.
     */
    @Nullable private UUID dialogueWith; private int rapport;
    /**
     * lastPrice is what the last order cost, for the FREE refund; freeNext makes the next order
     * cost 0; forceUsual makes the next chooseOrder take the favourite; seatWaitSaid limits the
     * full-house line to once.
     */
    private int lastPrice; private boolean freeNext, forceUsual, seatWaitSaid;
    /**
     * Countdown to leaving at closing time; -1 means no countdown is running.
     */
    private int closingTicks = -1;
    /**
     * Patrons already chatted with (one way knows() succeeds, and a reunion needs a friend not yet
     * in it) and friends already waved at.
     */
    private final Set<UUID> talkedWith = new HashSet<>();
    private final Set<UUID> greeted = new HashSet<>();
    /**
     * favourite is a product index or -1; waitedLast is the wait in ticks of the last served
     * order, used by tips, moods and dialogue; navTotal counts ticks on the current walkTo target;
     * navPath and navNode hold the path and next node seen at the last 10-tick check.
     */
    private int favourite = -1, waitedLast, navTotal; private Path navPath; private int navNode;
    private int ownSmoke;           // 1 cigarette, 2 cigar, 3 pipe — brought in themselves
    /**
     * smokedOwn limits the brought-in smoke to once per patron; smokingOwn marks that the current
     * sips are puffs, not a drink; tipEligible is set only when a player served in person.
     */
    private boolean smokedOwn, smokingOwn, tipEligible;
    /**
     * Robbery state: robPhase 0 approaches, 1 holds up the till, 2 has fled; robBeaten counts hits
     * taken, two per player hit and one per defender punch.
     */
    private boolean robber; private int robPhase, robTicks; int robBeaten;
    /**
     * The previous opening topic, taken out of the next topic draw.
     */
    private String lastTopic = "";

    /**
     * Persistence is required so the patron stays until it discards itself. Its navigation may
     * open and pass doors and may visit three times the usual number of nodes, and a held item
     * never drops.
     */
    public BarPatron(EntityType<? extends BarPatron> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setCanPickUpLoot(false);
        if (getNavigation() instanceof GroundPathNavigation ground) {
            ground.setCanOpenDoors(true);
            ground.setCanPassDoors(true);
            ground.setMaxVisitedNodesMultiplier(3.0f);
        }
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    /**
     * 20 health, 0.3 movement speed and a 48-block follow range, which bounds how far vanilla
     * pathing plans.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    /**
     * Defaults: STATE starts at ARRIVING, ORDER -1 means nothing ordered, SIP at -1000 makes sip()
     * return 0 from the start, and an empty SPEECH shows no bubble.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SKIN, 0);
        builder.define(STATE, State.ARRIVING.ordinal());
        builder.define(ORDER, -1);
        builder.define(SHOT, false);
        builder.define(SIP, -1000);
        builder.define(DRUNK, 0.0f);
        builder.define(SPEECH, "");
        builder.define(DANCING, false);
        builder.define(CROUCH, false);
        builder.define(EMOTE, 0);
        builder.define(EMOTE_AT, 0);
        builder.define(MOUTH, false);
        builder.define(NAME, "");
        builder.define(IMPATIENCE, 0);
    }

    /**
     * Only a float goal is registered; every other behaviour is driven by hand from
     * customServerAiStep.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
    }

    /**
     * Rolls the patron's traits. The smoke roll sm in 0..99 gives a cigarette for 0-10 (11%), a
     * cigar for 11-16 (6%), a pipe for 17-19 (3%) and nothing otherwise. limit lands in 4-10,
     * maxVisits in 2-5, pace in 0.95-1.25, and one patron in four jogs when leaving.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        entityData.set(SKIN, random.nextInt(SKINS));
        stander = false;
        int sm = random.nextInt(100);
        ownSmoke = sm < 11 ? 1 : sm < 17 ? 2 : sm < 20 ? 3 : 0;
        limit = 4 + random.nextFloat() * 6;
        maxVisits = 2 + random.nextInt(4);
        pace = 0.95 + random.nextDouble() * 0.3;
        jogger = random.nextInt(4) == 0;
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    // Patrons leave on their own; they never despawn.
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override protected boolean shouldDespawnInPeaceful() { return false; }

    // No shoving while walking in, leaving, or heading for a seat.
    @Override protected void pushEntities() {
        if (state() != State.ARRIVING && state() != State.LEAVING && !headingToSeat()) super.pushEntities();
    }
    @Override public boolean isPushable() {
        return state() != State.ARRIVING && state() != State.LEAVING && !isPassenger() && !headingToSeat();
    }
    // has a seat but isn't sitting on it yet
    private boolean headingToSeat() { return seat != null && !isPassenger() && wander == null; }

    // Sit a little lower on seats.
    public double getMyRidingOffset() { return -0.35; }

    public int skin() { return entityData.get(SKIN); }
    /**
     * The lowest skin bit chooses the slim model.
     */
    public boolean slim() { return (skin() & 1) == 1; }
    public String name() { return entityData.get(NAME); }
    public boolean regular() { return regular; }
    public int favourite() { return favourite; }
    public int impatience() { return entityData.get(IMPATIENCE); }
    /**
     * Shows a regular's stored name once set, otherwise the type's default name.
     */
    @Override public Component getName() { return name().isEmpty() ? super.getName() : Component.literal(name()); }

    /**
     * Applies a remembered regular: name, skin kept within SKINS, favourite product, and one extra
     * visit before they decide to go.
     */
    public void becomeRegular(CashRegisterEntity.Regular r) {
        regular = true;
        favourite = r.favourite();
        maxVisits++;
        entityData.set(NAME, r.name());
        entityData.set(SKIN, Medieval.keep(r.skin(), SKINS));
    }

    /**
     * Name of the nearest player within 16 blocks, used in spoken lines; "friend" when nobody is
     * near.
     */
    private String bartenderName() {
        Player p = level().getNearestPlayer(this, 16.0);
        return p == null ? "friend" : p.getName().getString();
    }

    /**
     * Clamps the synched ordinal into range, so a bad value maps to the first or last state
     * instead of throwing.
     */
    public State state() {
        return State.values()[Math.max(0, Math.min(State.values().length - 1, entityData.get(STATE)))];
    }
    public int order() { return entityData.get(ORDER); }
    @Nullable public BarProducts.Product product() { return BarProducts.get(order()); }
    public boolean wantsShot() { return entityData.get(SHOT); }
    /**
     * Ticks left in the sip animation: 40 minus the time since the SIP stamp, floored at 0. A sip
     * at game time 1000 read at 1015 gives 25; the default stamp of -1000 gives 0.
     */
    public int sip() { return Math.max(0, SIP_TICKS - (int) (level().getGameTime() - entityData.get(SIP))); }
    /**
     * Time since the last sip plus the partial tick, for smooth client animation; game time is
     * cast to int to match how SIP is stored.
     */
    public float sipAge(float partial) { return (int) level().getGameTime() - entityData.get(SIP) + partial; }
    public float drunk() { return entityData.get(DRUNK); }
    public String speech() { return entityData.get(SPEECH); }
    public boolean dancing() { return entityData.get(DANCING); }
    public boolean crouching() { return entityData.get(CROUCH); }
    /**
     * Clamped like state(), so an out-of-range value still shows a valid gesture.
     */
    public BarTalk.Emote emote() {
        return BarTalk.Emote.values()[Math.max(0, Math.min(BarTalk.Emote.values().length - 1, entityData.get(EMOTE)))];
    }
    public float emoteAge(float partial) {
        return (int) level().getGameTime() - entityData.get(EMOTE_AT) + partial;
    }
    public boolean cigarInMouth() { return entityData.get(MOUTH); }
    public long waitingSince() { return waitingSince; }
    public BlockPos seat() { return seat; }
    public BlockPos registerPos() { return register; }
    public UUID group() { return group; }
    public boolean unserved() { return state() == State.WAITING; }

    /**
     * Resetting walkTicks restarts every walkTicks-based cadence: the next server step raises it
     * to 1, so checks like walkTicks % 30 == 1 fire on the first tick of the new state.
     */
    void setState(State state) { entityData.set(STATE, state.ordinal()); walkTicks = 0; }

    public void setDrunk(float drinks) { entityData.set(DRUNK, Math.max(0, drinks)); }
    /**
     * Medieval.speak rewrites the line first, so the display time follows the rewritten length: a
     * 7-character line stays 50 + 14 = 64 ticks before customServerAiStep clears it.
     */
    public void say(String line) {
        line = Medieval.speak(skin(), line);
        entityData.set(SPEECH, line);
        speechTicks = 50 + line.length() * 2;   // 2.5s base + 0.1s/char
    }
    /**
     * Flips only the 0x400000 bit and keeps the rest of the skin value.
     */
    public void setMedieval(boolean medieval) {
        int skin = skin() & ~0x400000;
        entityData.set(SKIN, medieval ? skin | 0x400000 : skin);
    }
    /** Say a line after a delay. */
    void sayLater(String line, int ticks) { pendingLine = line; pendingTicks = ticks; }

    /** A one-shot gesture (wave, nod, clap). */
    public void emote(BarTalk.Emote e) {
        // NONE is ignored, so this cannot clear a running gesture. The EMOTE_AT stamp lets clients
        // and emoteBusy time the gesture. Like sayLater, emoteLater keeps one queued gesture and a
        // second call overwrites it.
        if (e != BarTalk.Emote.NONE) {
            entityData.set(EMOTE, e.ordinal());
            entityData.set(EMOTE_AT, (int) level().getGameTime());
        }
    }

    /** Queue a gesture (same shape as sayLater). */
    void emoteLater(BarTalk.Emote e, int ticks) { pendingEmote = e; pendingEmoteTicks = ticks; }

    /** True while a gesture is still playing out. */
    boolean emoteBusy() {
        // Busy until the gesture's own length in ticks has passed since EMOTE_AT.
        BarTalk.Emote e = emote();
        return e != BarTalk.Emote.NONE && level().getGameTime() - entityData.get(EMOTE_AT) < e.ticks;
    }

    /** Waiting in line to order, with no seat yet. */
    public boolean queuing() {
        return state() == State.WAITING && !orderedHere && seat == null;
    }

    /** Look at someone's face for a moment. */
    void lookAtHead(Entity other) {
        look(other.getEyePosition(), 12);
    }

    /**
     * Free to chat only outside a bartender dialogue and in ENJOYING, WAITING or AWAIT_SHOT.
     * Someone still queueing to order must be seated; otherwise seated patrons, or standing ones
     * whose navigation is done and who are not mingling, qualify.
     */
    boolean canChat() {
        if (dialogueWith != null) return false;
        State s = state();
        if (s != State.ENJOYING && s != State.WAITING && s != State.AWAIT_SHOT) return false;
        // still queueing to order: only chat while seated
        if (s == State.WAITING && !orderedHere) return isPassenger();
        return isPassenger() || getNavigation().isDone() && wander == null;
    }

    /**
     * Clears the shared conversation on every cast member and gives each a fresh chat cooldown of
     * 300 to 999 ticks.
     */
    private void endTalk() {
        if (talk == null) return;
        for (BarPatron p : talk.cast) { p.talk = null; p.chatCooldown = 300 + p.random.nextInt(700); }
        talk = null;
    }

    private static String pick(RandomSource random, String... lines) {
        return lines[random.nextInt(lines.length)];
    }

    /**
     * Sets up the door route and group and restarts the route from its first leg; arriving()
     * counts delay down one tick at a time before moving.
     */
    public void arrive(BlockPos register, @Nullable BlockPos door, BlockPos inside,
                       BlockPos outside, BlockPos far, UUID group, int delay) {
        this.register = register;
        this.door = door;
        this.inside = inside;
        this.outside = outside;
        this.far = far;
        this.group = group;
        this.arriveDelay = delay;
        leg = 0;
        legTicks = 0; bestDistance = Double.MAX_VALUE;
        setState(State.ARRIVING);
    }

    /** Start right away, without walking in through the door. */
    public void skipEntrance() {
        // Robbers go straight to the hold-up, everyone else straight to queueing.
        if (robber) startRobbery(); else startWaiting();
    }

    /** Give them their own smokes to light up later. */
    public void giveOwnSmoke(int kind) { ownSmoke = kind; smokedOwn = false; }

    /**
     * Begins a fresh wait. Clearing ORDER makes waiting() choose on its next tick, waitingSince
     * starts the clock used for waitedLast, and patience follows the formula shown at PATIENCE;
     * without a register it stays at the base 4800.
     */
    private void startWaiting() {
        CashRegisterEntity r = register();
        setState(State.WAITING);
        entityData.set(ORDER, -1);
        waitingSince = level().getGameTime();
        patience = (int) (PATIENCE * (r == null ? 1 : (0.8f + r.reputation / 250f)
                * (1 + 0.15f * r.level(BarUpgrades.Upgrade.COMFORT))));
        announced = false;
        complained = false;
        callCooldown = 40 + random.nextInt(60);
    }

    /**
     * Null when the position is unset, its chunk is not loaded, or the block entity there is no
     * longer a register; callers treat that as the bar being gone.
     */
    @Nullable public CashRegisterEntity register() {
        return register != null && level().isLoaded(register)
                && level().getBlockEntity(register) instanceof CashRegisterEntity r ? r : null;
    }

    /**
     * Living patrons of the same group within 16 blocks, not counting this one.
     */
    private List<BarPatron> mates() {
        return level().getEntitiesOfClass(BarPatron.class, getBoundingBox().inflate(16),
                p -> p != this && p.group.equals(group) && p.isAlive());
    }

    /** Pick something stocked; regulars usually take their favourite. */
    public boolean chooseOrder(CashRegisterEntity r) {
        List<BarProducts.Product> stocked = r.stocked();
        if (stocked.isEmpty()) return false;
        // a forced usual without a favourite adopts the current order
        if (forceUsual && favourite < 0) favourite = order();
        // The favourite is looked up only for regulars or a forced usual. It wins when stocked,
        // always if forced and otherwise 75% of the time, and forcing is used up here. Either way
        // a shot is wanted 75% of the time when the product allows shots.
        BarProducts.Product fav = regular || forceUsual ? BarProducts.get(favourite) : null;
        if (fav != null && stocked.contains(fav) && (forceUsual || random.nextFloat() < 0.75f)) {
            forceUsual = false;
            entityData.set(ORDER, favourite);
            entityData.set(SHOT, fav.shots() && random.nextFloat() < 0.75f);
            usual = true;
            return true;
        }
        // Otherwise any stocked product with equal chance, stored by its index in BarProducts.ALL;
        // false comes back only when nothing is stocked.
        usual = false;
        BarProducts.Product product = stocked.get(random.nextInt(stocked.size()));
        entityData.set(ORDER, BarProducts.ALL.indexOf(product));
        entityData.set(SHOT, product.shots() && random.nextFloat() < 0.75f);
        return true;
    }

    /** Set the order directly. */
    public void setOrder(int product, boolean shot) {
        // The shot flag is kept only when the index names a product that offers shots.
        entityData.set(ORDER, product);
        entityData.set(SHOT, shot && BarProducts.get(product) != null
                && BarProducts.get(product).shots());
    }

    /** What they say when ordering. */
    public String orderLine() {
        // A regular's usual gets a familiar line. Otherwise the wording follows the product kind:
        // a spirit without a shot is ordered as a bottle for the table, and a cocktail gets "an"
        // before a name starting with a vowel.
        BarProducts.Product p = product();
        if (p == null) return "";
        String name = p.name().getString();
        if (usual) {
            return pick(random, "The usual, please!", "My usual, " + bartenderName() + "!", "You know what I like.");
        }
        return switch (p.kind()) {
            case SPIRIT -> wantsShot()
                    ? pick(random, "A shot of " + name + ", please", "Pour me a " + name + " shot", "Shot of " + name + "!")
                    : "A bottle of " + name + " for the table";
            case BEER -> pick(random, "One " + name + ", please", "Got any " + name + "?", "A cold " + name + " for me");
            case WINE -> pick(random, "A bottle of " + name + ", please", "We'll share a bottle of " + name);
            case COCKTAIL -> pick(random, "One " + name + ", please", "Can you make " + ("AEIOUaeiou".indexOf(name.charAt(0)) >= 0
                    ? "an " : "a ") + name + "?");
            case CIGAR -> "A good cigar, if you've got one";
            case CIGARETTES -> "A pack of smokes, please";
        };
    }

    /** Serve from the bartender's inventory; shots wait for a poured glass. */
    public boolean serve(Player bartender) {
        // False unless waiting with a valid order at a live register. A shot is never taken from
        // the inventory: the patron switches to AWAIT_SHOT with SHOT_PATIENCE and waits for a
        // poured glass nearby. Otherwise the first matching stack in the bartender's inventory
        // loses one item, while creative players hand over the product icon at no cost.
        CashRegisterEntity r = register();
        BarProducts.Product p = product();
        if (state() != State.WAITING || p == null || r == null) return false;
        if (wantsShot()) {
            setState(State.AWAIT_SHOT);
            patience = SHOT_PATIENCE;
            say(pick(random, "In a shot glass, please!", "Line it up!"));
            bartender.displayClientMessage(Component.literal("Set a shot glass down near them and pour the " + p.name().getString()), true);
            return true;
        }
        ItemStack given = ItemStack.EMPTY;
        if (!bartender.getAbilities().instabuild) {
            for (int i = 0; i < bartender.getInventory().getContainerSize(); i++) {
                ItemStack stack = bartender.getInventory().getItem(i);
                if (BarProducts.matches(p, stack)) {
                    given = stack.split(1);
                    break;
                }
            }
        } else given = p.icon();
        // Nothing matched: the bartender is told, with "a full bottle of" for spirits, beer and
        // wine, and the patron keeps waiting.
        if (given.isEmpty()) {
            bartender.displayClientMessage(Component.literal("You don't have "
                    + (p.kind() == BarProducts.Kind.SPIRIT || p.kind() == BarProducts.Kind.BEER || p.kind() == BarProducts.Kind.WINE ? "a full bottle of " : "")
                    + p.name().getString()), true);
            return false;
        }
        receive(r, given, bartender);
        return true;
    }

    /** Hand a glass you're holding to someone waiting (right-click with it). */
    private boolean handOver(Player bartender, ItemStack held) {
        CashRegisterEntity r = register();
        BarProducts.Product p = product();
        if (r == null || p == null || held.isEmpty()) return false;
        // Two cases are accepted: a filled shot glass of the ordered type while waiting or
        // awaiting a shot, or a plain matching item while waiting for a non-shot order.
        boolean shotGlass = (state() == State.WAITING || state() == State.AWAIT_SHOT)
                && wantsShot() && ShotGlassItem.filled(held)
                && ShotGlassItem.type(held).equals(p.id());
        boolean whole = state() == State.WAITING && !wantsShot() && BarProducts.matches(p, held);
        if (!shotGlass && !whole) return false;
        // Creative players keep their stack; others lose one item.
        ItemStack given = bartender.getAbilities().instabuild ? held.copyWithCount(1) : held.split(1);
        receive(r, given, bartender);
        return true;
    }

    /**
     * Only while waiting: drops the order so waiting() picks another stocked product next tick,
     * lets the new order be spoken, and costs 600 ticks of patience.
     */
    public void refuse() {
        if (state() == State.WAITING) {
            say(pick(random, "Fine, something else then.", "Out of it? Huh.", "Okay, what DO you have?"));
            entityData.set(ORDER, -1);
            announced = false;
            patience -= 600;
        }
    }

    /**
     * Every serving path ends here: by hand, from a placed shot glass, or from a worker. It gives
     * the patron the item, sets the sips, charges the register, records the wait and moves them to
     * ENJOYING if seated or TO_SEAT otherwise. Only a player serving in person makes a tip
     * possible later.
     */
    private void receive(CashRegisterEntity r, ItemStack item, @Nullable Player bartender) {
        tipEligible = bartender != null;
        BarProducts.Product p = product();
        ItemStack held = item;
        // A pack of cigarettes is held as a single cigarette, and any cigar-type item is lit on
        // receipt.
        if (p.kind() == BarProducts.Kind.CIGARETTES) held = new ItemStack(Dratavia.CIGARETTE.get());
        if (held.getItem() instanceof CigarItem) CigarItem.ignite(held, level().getGameTime());
        entityData.set(MOUTH, held.is(Dratavia.CIGAR.get()) && random.nextBoolean());
        setItemInHand(InteractionHand.MAIN_HAND, held);
        // The sip count depends on whether it is a shot; the first sip comes 40 to 99 ticks later.
        sipsLeft = p.sips(wantsShot());
        sipTimer = SIP_TICKS + random.nextInt(60);
        int price = r.price(p, wantsShot());
        if (freeNext) { price = 0; freeNext = false; }   // on the house
        lastPrice = price;
        r.pay(price);
        waitedLast = (int) (level().getGameTime() - waitingSince);
        r.served(price, waitedLast);
        orderedHere = true;
        // The line follows the wait: under 400 ticks (20 s) is praised, over 2400 ticks (2 min) is
        // grumbled at, anything between gets a neutral thanks.
        say(waitedLast < 400 ? pick(random, "That was quick!", "Now that's service!", "Cheers!", "You're the best.")
                : waitedLast > 2400 ? pick(random, "Finally...", "About time.", "Took you long enough.")
                : pick(random, "Cheers!", "Much obliged.", "Now we're talking.", "Put it on my tab... kidding!"));
        if (bartender != null) look(bartender.getEyePosition(), 40);
        Component receipt = Component.literal("+$" + price + " \u00b7 "
                + (wantsShot() ? "shot of " : "") + p.name().getString());
        // Without a bartender, as with a shot glass or a worker, every player within 12 blocks
        // sees the receipt.
        if (bartender != null) {
            bartender.displayClientMessage(receipt, true);
        } else for (Player near :
                level().getEntitiesOfClass(Player.class,
                        getBoundingBox().inflate(12))) near.displayClientMessage(receipt, true);
        level().playSound(null, blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.NEUTRAL, 0.4f, 1.6f);
        setState(isPassenger() ? State.ENJOYING : State.TO_SEAT);
    }

    @Override
    public void tick() {
        // Runs on both sides; the client part only spawns smoke particles.
        super.tick();
        if (level().isClientSide) clientEffects();
    }

    @Override
    protected void customServerAiStep() {
        // Order matters: speech and delayed lines tick first, then conversations, then the
        // dialogue freeze, seat upkeep, the behind-counter rescue and closing time, each of which
        // can return before the state handler runs.
        super.customServerAiStep();
        // Speech clears when its timer reaches zero; a delayed line fires when its own timer
        // reaches zero, and only if it is non-empty.
        if (speechTicks > 0 && --speechTicks == 0) entityData.set(SPEECH, "");
        if (pendingTicks > 0 && --pendingTicks == 0 && !pendingLine.isEmpty()) {
            say(pendingLine);
            pendingLine = "";
        }
        if (pendingEmoteTicks > 0 && --pendingEmoteTicks == 0) emote(pendingEmote);
        // the first cast member drives the conversation
        if (talk != null && talk.cast[0] == this && !talk.tick()) endTalk();
        // drop a conversation that no longer includes us
        if (talk != null && !talk.involves(this)) talk = null;
        if (hitCooldown > 0) hitCooldown--;
        walkTicks++;
        // In dialogue with a bartender: stand still and face them until they walk off.
        if (dialogueWith != null) {
            Player partner = level().getPlayerByUUID(dialogueWith);
            // Once the player is gone or more than 10 blocks away (100 squared), the dialogue lock
            // ends.
            if (partner == null || partner.distanceToSqr(this) > 100) dialogueWith = null;
            else {
                CashRegisterEntity here = register();
                if (here != null) here.track(this);
                getNavigation().stop();
                look(partner.getEyePosition(), 10);
                // Returning here skips the state machine entirely: the patron stands frozen, still
                // tracked by the register.
                return;
            }
        }
        if (tickCount % 1200 == 0) avoid.clear();
        // Every 20 ticks the impatience shown to clients is recomputed and written only on change.
        // Against a base of 4800, patience under 1200 gives 2 and under 2400 gives 1; states other
        // than the two waiting ones show 0.
        if (tickCount % 20 == 0) {
            int max = state() == State.AWAIT_SHOT ? SHOT_PATIENCE : PATIENCE;
            int level = state() != State.WAITING && state() != State.AWAIT_SHOT ? 0
                    : patience < max / 4 ? 2 : patience < max / 2 ? 1 : 0;
            if (level != impatience()) entityData.set(IMPATIENCE, level);
        }
        CashRegisterEntity r = register();
        // While the register exists, the patron is tracked and every position it holds is re-kept;
        // once the register is gone, anyone not already leaving sets off home.
        if (r != null) {
            r.track(this);
            if (state() != State.LEAVING) {
                if (seat != null) r.keepSeat(this, seat);
                if (spot != null) r.keepSeat(this, spot);
                if (wander != null) r.keepSeat(this, wander);
                if (ashtray != null) r.keepSeat(this, ashtray);
            }
        } else if (state() != State.LEAVING) {
            leave(null);
        }
        // A calm patron found standing behind the counter walks back to its front and skips
        // everything else this tick.
        if (r != null && state() != State.ARRIVING && state() != State.LEAVING
                && state() != State.FIGHTING && !isPassenger() && !headingToSeat()
                && r.behindCounter(blockPosition())) {
            walkTo(r.front(), 1.2);
            return;
        }
        // Closing time: finish up and head home.
        if (r != null && !r.open && state() != State.ARRIVING && state() != State.LEAVING
                && state() != State.FIGHTING && state() != State.ROBBING) {
            // At closing, everyone except newcomers, leavers, fighters and robbers runs wrapUp and
            // skips the state handler on the tick they leave. While the bar is open, closingTicks
            // returns to -1, so a later closing starts a new countdown.
            if (wrapUp(r)) return;
        } else closingTicks = -1;
        switch (state()) {
            case ARRIVING -> arriving(r);
            case WAITING -> waiting(r);
            case AWAIT_SHOT -> awaitShot(r);
            case TO_SEAT -> toSeat(r);
            case ENJOYING -> enjoy(r);
            case FIGHTING -> fight();
            case LEAVING -> leaving();
            case ROBBING -> robbing(r);
        }
        // Ambient looks, fidgets and chatter run only in calm states.
        if (state() != State.FIGHTING && state() != State.ARRIVING && state() != State.LEAVING && state() != State.ROBBING) {
            behave(r);
            social(r);
        }
        // Past 4.5 drunkenness, a walking patron gets a random sideways shove about once every 25
        // ticks.
        if (drunk() >= 4.5f && !isPassenger() && !getNavigation().isDone()
                && random.nextInt(25) == 0) {
            setDeltaMovement(getDeltaMovement().add(
                    random.nextGaussian() * 0.12, 0, random.nextGaussian() * 0.12));
        }
    }

    /** Last orders: drink up where you are, give a goodbye, head for the door. */
    private boolean wrapUp(CashRegisterEntity r) {
        // The countdown is set once: those already served get 100 to 699 ticks to finish, others
        // only 20 to 219. A third of patrons remark on closing time after a short delay, and stay
        // is cleared so nobody lingers on.
        if (closingTicks < 0) {
            boolean served = state() == State.ENJOYING || state() == State.TO_SEAT;
            closingTicks = served ? 100 + random.nextInt(600) : 20 + random.nextInt(200);
            stay = false;
            if (random.nextInt(3) == 0) sayLater(pick(random, "Last call, huh?", "Guess that's closing time.",
                    "Already? Aw.", "Time to wrap up, I suppose.", "Is it that time already?"), 10 + random.nextInt(80));
        }
        if (sipsLeft > 0 && sipTimer > 70) sipTimer = 30 + random.nextInt(40);   // hustle the last drink down
        // False lets normal state handling run until the countdown ends; true means the patron has
        // left this tick.
        if (--closingTicks > 0) return false;
        if (talk != null) endTalk();
        say(drunk() >= 4.5f ? pick(random, "Night, everybody! *hic*", "Best... night... ever.")
                : pick(random, "Night!", "Thanks for tonight!", "See you next time.", "Right, home time.",
                "Night, " + bartenderName() + "!"));
        leave(r);
        return true;
    }

    /**
     * Waits out the arrival delay and turns back if the bar is closed, then walks the two legs
     * outside and inside the door. Without both points it starts at once; after the last leg it
     * closes the door behind itself and starts robbing or queueing.
     */
    private void arriving(CashRegisterEntity r) {
        if (arriveDelay > 0) { arriveDelay--; return; }
        if (r != null && !r.open) {
            say("Closed? Aw, man.");
            leave(r);
            return;
        }
        BlockPos[] route = {outside, inside};
        if (route[0] == null || route[1] == null) {
            if (robber) startRobbery(); else startWaiting();
            return;
        }
        if (leg >= route.length) {
            closeDoor();
            if (robber) {
                startRobbery();
            } else {
                startWaiting();
                greet();
            }
            return;
        }
        // Within 2.5 blocks of the door it is opened, and the bell plays once per patron.
        if (near(door, 2.5)) {
            openDoor();
            if (!rang) {
                rang = true;
                level().playSound(null, door, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.5f, 1.6f);
            }
        }
        if (followLeg(route[leg], 1.1)) leg++;
    }

    /**
     * Regulars always greet the bartender or the pub; newcomers do so one time in three.
     */
    private void greet() {
        String bt = bartenderName();
        if (regular) say(pick(random, "Evening, " + bt + "!", "Hey " + bt + "! Missed me?",
                "Honey, I'm home!", "My favourite pub!"));
        else if (random.nextInt(3) == 0) say(pick(random, "Evening!", "Nice place.",
                "Is this the pub everyone talks about?", "Smells like a good night.", "Room for one more?"));
    }

    /**
     * Runs each tick while waiting to be served: choosing an order, spending patience, finding a
     * place and calling the bartender. Placement differs at a tall bar, where everyone must sit,
     * and for patrons who have already ordered here and may just stand.
     */
    private void waiting(CashRegisterEntity r) {
        if (r == null) return;
        if (order() < 0) {
            if (!chooseOrder(r)) {
                say("Nothing on the menu? I'm out.");
                leave(r);
                return;
            }
        }
        // Patience drops by one per tick; at zero the register records a walk-out and the whole
        // group leaves angry.
        if (--patience <= 0) {
            say(pick(random, "Forget it, I'll go somewhere else.", "Worst service in town!", "I've been waiting forever!"));
            angry = true;
            r.walkedOut();
            leaveWithGroup(r);
            return;
        }
        Player bartender = nearestBartender(r, 40);
        boolean mustSit = r.tallBar();
        // Every 30 walk ticks, a patron without a seat tries to claim one near a mate's seat, or
        // near the register if no mate sits, so a group ends up together. Standers skip this
        // unless the bar requires sitting.
        if ((!orderedHere || mustSit) && seat == null && (!stander || mustSit)
                && !isPassenger() && walkTicks % 30 == 1) {
            BlockPos anchor = r.getBlockPos();
            for (BarPatron mate : mates()) if (mate.seat != null) { anchor = mate.seat; break; }
            seat = r.claimSeat(this, anchor, 24, avoid);
            if (seat != null) spot = null;
        }
        // Read as (orderedHere && !mustSit) || seat == null: repeat customers at a normal bar, and
        // anyone still without a seat, take the standing branch.
        if (orderedHere && !mustSit || seat == null) {
            // Tall bar with no free seat: hold a standing spot and wait, saying so once.
            if (mustSit && !isPassenger()) {
                // A standing spot is sought at least 3 from the counter front, every 30 ticks.
                if (spot == null && walkTicks % 30 == 1) spot = r.claimStandingSpot(this, r.front(), random, 3);
                if (spot != null) walkTo(spot, 1.2);
                if (!seatWaitSaid && walkTicks > 60) {
                    seatWaitSaid = true;
                    say(pick(random, "I'll grab a seat when one frees up.", "Full house, huh? I'll wait.", "Anyone leaving soon?"));
                }
                return;
            }
            // The head of the queue walks to the counter front; on arrival it faces the bartender,
            // speaks its order once with a hand swing and keeps calling.
            if (!orderedHere && r.isHead(this)) {
                if (walkTo(r.front(), 1.4)) {
                    lookAtBartenderOrRegister(r, bartender);
                    if (!announced) {
                        announced = true;
                        say(orderLine());
                        swing(InteractionHand.MAIN_HAND);
                    }
                    callForService(bartender);
                }
                return;
            }

            if (isPassenger()) {
                callForService(bartender);
                return;
            }

            // A repeat customer whose bartender stands behind the counter re-claims the spot
            // nearest the bartender every 60 ticks, releasing the old one when it changes.
            if (orderedHere && bartender != null && r.behindCounter(bartender.blockPosition()) && walkTicks % 60 == 1) {
                BlockPos near = r.claimSpot(this, bartender.blockPosition());
                if (near != null && !near.equals(spot)) {
                    if (spot != null && !near.equals(spot)) r.releaseSpot(this, spot);
                    spot = near;
                }
            }
            // A spot that proves unreachable is added to avoid and released, so findPlace claims
            // another next time.
            if (spot != null) {
                if (walkTo(spot, 1.2)) {
                    lookAtBartenderOrRegister(r, bartender);
                    callForService(bartender);
                } else if (failed()) {
                    avoid.add(spot);
                    r.releaseSpot(this, spot);
                    spot = null;
                }
            } else {
                findPlace(r);
            }
        } else {
            // With a seat claimed, the patron walks there and sits, and calls only once seated.
            if (isPassenger() || goSit(r)) callForService(bartender);
        }
    }

    /**
     * callCooldown drops once per call, and this runs once per tick only while the patron is in
     * position, so calls are 240 to 539 positioned ticks apart. The first call speaks the full
     * order and later ones are short shouts. The patron then faces the bartender and either
     * crouches two or three times or waves.
     */
    private void callForService(@Nullable Player bartender) {
        if (--callCooldown > 0 || talk != null) return;
        callCooldown = 240 + random.nextInt(300);
        if (bartender == null) return;
        say(announced ? pick(random, "Bartender!", "Excuse me!", "Hey, over here!", "Still waiting!", "Yo! Bartender!")
                : orderLine());
        announced = true;
        look(bartender.getEyePosition(), 60);
        if (random.nextBoolean()) crouchBursts = 2 + random.nextInt(2); // flag the bartender
        else emote(BarTalk.Emote.WAVE);
    }

    /** Claim a seat near the group, or else a spot to stand, and head there. */
    private void findPlace(CashRegisterEntity r) {
        // Claims are tried every 30 walk ticks: a seat near the group (never for standers), else a
        // spot near that anchor, else a standing spot near the counter front.
        if (seat == null && spot == null && walkTicks % 30 == 1) {
            BlockPos anchor = r.getBlockPos();
            for (BarPatron mate : mates()) if (mate.seat != null) { anchor = mate.seat; break; }
            seat = stander ? null : r.claimSeat(this, anchor, 24, avoid);
            if (seat == null) spot = r.claimSpot(this, anchor);
            if (seat == null && spot == null) spot = r.claimStandingSpot(this, r.front(), random);
        }
        if (seat != null) goSit(r);
        else if (spot != null && !walkTo(spot, 1.2) && failed()) {
            avoid.add(spot);
            r.releaseSpot(this, spot);
            spot = null;
        }
    }

    /**
     * Patience drops every tick, but a glass is sought only every 10 ticks: within 2 blocks of a
     * seated patron or 3 of a standing one, and 2 up or down. A filled glass of another type draws
     * one complaint per wait. The first matching glass is walked to if over 2.6 blocks away, then
     * emptied, removed and received without a bartender, so no tip follows.
     */
    private void awaitShot(CashRegisterEntity r) {
        if (--patience <= 0) {
            say("Forget the shot, I'm leaving.");
            angry = true;
            if (r != null) r.walkedOut();
            leaveWithGroup(r);
            return;
        }
        if (tickCount % 10 != 0) return;
        BlockPos found = null;
        String type = product() == null ? "" : product().id();
        int reach = isPassenger() ? 2 : 3;
        for (BlockPos p : BlockPos.betweenClosed(blockPosition().offset(-reach, -2, -reach),
                blockPosition().offset(reach, 2, reach))) {
            if (!(level().getBlockEntity(p) instanceof ShotGlassEntity glass) || !ShotGlassItem.filled(glass.glass)) continue;
            if (ShotGlassItem.type(glass.glass).equals(type)) { found = p.immutable(); break; }
            if (!complained) { complained = true; say("That's not what I ordered!"); }
        }
        if (found == null) {
            if (r != null) lookAtBartenderOrRegister(r, nearestBartender(r, 12));
            return;
        }
        look(Vec3.atCenterOf(found), 20);
        if (!isPassenger() && distanceToSqr(Vec3.atCenterOf(found)) > 2.6 * 2.6) {
            walkTo(found, 2.2);
            return;
        }
        if (level().getBlockEntity(found) instanceof ShotGlassEntity glass) {
            ItemStack shot = glass.glass;
            glass.glass = ItemStack.EMPTY;
            level().removeBlock(found, false);
            swing(InteractionHand.MAIN_HAND);
            if (r != null) receive(r, shot, null);
        }
    }

    /**
     * Settles a served patron. Seated or without a register it goes straight to ENJOYING.
     * Otherwise, every 20 walk ticks without a seat, it claims one near a mate or where it stands,
     * then a spot, and settles once seated, at its spot, or when the spot can't be reached.
     */
    private void toSeat(CashRegisterEntity r) {
        if (isPassenger() || r == null) {
            setState(State.ENJOYING);
            return;
        }
        if (seat == null && walkTicks % 20 == 1) {
            BlockPos anchor = blockPosition();
            for (BarPatron mate : mates()) if (mate.seat != null) { anchor = mate.seat; break; }
            seat = stander ? null : r.claimSeat(this, anchor, 24, avoid);
            if (seat == null && spot == null) {
                spot = r.claimSpot(this, anchor);
                if (spot == null) spot = r.claimStandingSpot(this, r.front(), random);
            }
            if (seat == null && spot == null) {     // nowhere to go: just drink where you stand
                setState(State.ENJOYING);
                return;
            }
        }
        if (seat != null) {
            if (goSit(r)) {
                if (spot != null) { r.releaseSpot(this, spot); spot = null; }
                setState(State.ENJOYING);
            }
        } else if (spot != null) {
            if (walkTo(spot, 1.2) || failed()) setState(State.ENJOYING);
        }
    }

    /**
     * The drinking loop. Standing patrons look for a free seat every 100 walk ticks, and movement
     * goes to the wander target, the seat or the spot in that order. While sips remain, sipTimer
     * counts to the next sip; with empty hands the patron may light its own smoke or, once
     * lingerTicks runs out, decide. Holding something with no sips left finishes it.
     */
    private void enjoy(CashRegisterEntity r) {
        BarProducts.Product p = product();
        // standing patrons keep looking for a free seat now and then
        if (r != null && seat == null && !stander && wander == null && !isPassenger()
                && walkTicks % 100 == 50) {
            BlockPos free = r.claimSeat(this, blockPosition(), 24, avoid);
            if (free != null) {
                seat = free;
                spot = null;
            }
        }
        if (wander != null) mingle(r);
        else if (seat != null && !isPassenger()) goSit(r);
        else if (spot != null && !isPassenger() && !near(spot, 1.6) && !walkTo(spot, 1.2) && failed()) {
            spot = null; // can't reach the spot: give it up
        }
        if (sipsLeft > 0 && (p != null || smokingOwn)) {
            restSmoke(r);
            // Gaps between sips: 14 ticks while chugging, 50 to 109 between puffs of an own smoke,
            // 120 to 279 between sips of a drink.
            if (--sipTimer <= 0) {
                // chugged sips come fast; own smokes go quicker than drinks
                sipTimer = chug > 0 ? 14
                        : smokingOwn ? 50 + random.nextInt(60) : 120 + random.nextInt(160);
                if (chug > 0) chug--;
                // take the cigar back from the ashtray for a puff; if it's gone, this one's finished
                if (ashtray != null && !takeFromAshtray()) {
                    sipsLeft = 0;
                    finishDrink(r);
                    return;
                }
                sipNow(smokingOwn ? null : p);
                // Restarts the timer that returns the cigar to the ashtray once the puff animation
                // is over.
                if (ashtray != null) ashtrayTicks = SIP_TICKS + 10;
                if (sipsLeft <= 0) finishDrink(r);
            }
        } else if (getMainHandItem().isEmpty() && ashtray == null) {
            // An own smoke is lit at most once per patron, never while mingling or after closing,
            // with a 1-in-50 chance each idle tick.
            if (ownSmoke != 0 && !smokedOwn && wander == null && (r == null || r.open)
                    && random.nextInt(50) == 0) {
                lightOwn();
            } else if (wander == null && --lingerTicks <= 0) {
                decide(r);
            }
        } else finishDrink(r); // a drink with no sips left in it: it's done
        maybeMingle(r);
    }

    /** Done lingering: order another round or head home. */
    private void decide(CashRegisterEntity r) {
        boolean mateLeft = false;
        for (BarPatron mate : mates()) if (mate.state() == State.LEAVING) mateLeft = true;
        // Always done without a register or once closed. Otherwise done, unless asked to stay,
        // when drunkenness reaches the limit, visits reach the cap, a mate is leaving, or one time
        // in four anyway; limit 5.5 with drunkenness 6 sends them home. The stay flag is used up
        // either way.
        boolean done = r == null || !r.open
                || !stay && (drunk() >= limit || visits >= maxVisits || mateLeft || random.nextFloat() < 0.25f);
        stay = false;
        if (done) {
            String bt = bartenderName();
            say(drunk() >= 4.5f ? pick(random, "*hic* Best bar in town!", "I love you guys... *hic*", "Somebody call me a cab.")
                    : regular ? pick(random, "Same time tomorrow, " + bt + "!", "Night, " + bt + "!", "Put it on my tab... I'll be back!")
                    : pick(random, "I'm good, see ya!", "Nice place. Night!", "That hit the spot.",
                    "Alright, we're heading out!", "Thanks, " + bt + "!"));
            leaveWithGroup(r);
        } else {
            // Another round: back to WAITING with a fresh order already chosen, marked as
            // announced so later calls are short shouts.
            startWaiting();
            if (r != null) chooseOrder(r);
            announced = true;
            say(pick(random, "Bartender! Another round!", "Hit me again!", "One more won't hurt.", "Same again? Nah, something new."));
            Player bartender = r == null ? null : nearestBartender(r, 40);
            if (bartender != null) {
                look(bartender.getEyePosition(), 60);
                swing(InteractionHand.MAIN_HAND);
            }
        }
    }

    /**
     * Counts down per enjoying tick; at zero a new cooldown of 600 to 1499 ticks is drawn and the
     * patron mingles with chance 25%, or 45% while dancing. Dancers head for a playing jukebox;
     * standing patrons without a seat join the first mate more than 2 blocks away. A standing spot
     * near the target is claimed, a resting cigar is picked back up, and a seated patron stands.
     */
    private void maybeMingle(@Nullable CashRegisterEntity r) {
        if (r == null || wander != null || state() != State.ENJOYING) return;
        if (--mingleCooldown > 0 || talk != null) return;
        mingleCooldown = 600 + random.nextInt(900);     // 30–75s per patron
        if (random.nextFloat() > (dancing() ? 0.45f : 0.25f)) return;
        BlockPos near = null;
        String line = null;
        // dancers head for the music; everyone else wanders over to the company
        BlockPos jukebox = dancing() ? findJukebox() : null;
        if (jukebox != null) {
            near = jukebox;
            line = pick(random, "I gotta dance to this!", "Come on, dance with me!");
        } else if (seat == null && !isPassenger()) {
            for (BarPatron mate : mates()) {
                if (mate.distanceToSqr(this) > 4) {
                    near = mate.blockPosition();
                    line = pick(random, "Scoot over!", "Hey, what'd I miss?", "Mind if I join?");
                    break;
                }
            }
        }
        if (near == null) return;
        BlockPos target = r.claimStandingSpot(this, near, random);
        if (target == null) return;
        if (ashtray != null) { takeFromAshtray(); releaseAshtray(); }
        wander = target;
        wanderArrived = false;
        wanderTicks = 200 + random.nextInt(300);
        if (isPassenger()) stopRiding();
        if (line != null) say(line);
    }

    /**
     * Walks to the mingling spot and gives it up if unreachable. Once there it stays 200 to 499
     * ticks, turning every 80 ticks to the nearest patron within 4 blocks.
     */
    private void mingle(@Nullable CashRegisterEntity r) {
        if (!wanderArrived) {
            if (walkTo(wander, 1.3)) wanderArrived = true;
            else if (failed()) endWander(r);
        } else if (--wanderTicks <= 0) {
            endWander(r);
        } else if (tickCount % 80 == 0) {
            BarPatron nearest = null;
            double best = 16;
            for (BarPatron p : level().getEntitiesOfClass(BarPatron.class,
                    getBoundingBox().inflate(4), other -> other != this)) {
                double d = p.distanceToSqr(this);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            if (nearest != null) look(nearest.getEyePosition(), 60);
        }
    }

    /** Walk up beside the seat and sit; give up on seats that can't be reached. */
    private boolean goSit(CashRegisterEntity r) {
        if (seat == null) return false;
        // Close enough means within 2 blocks of the seat's centre horizontally, or within 1.1 of
        // the chosen approach point. A seat that refuses the patron is avoided and released.
        if (besideSeat(seat, 2) || seatApproach != null && near(seatApproach, 1.1)) {
            if (SeatEntity.sit(level(), seat, this, register)) { seatApproach = null; return true; }
            avoid.add(seat);
            if (r != null) r.releaseSeat(this);
            seat = null;
            seatApproach = null;
            return false;
        }
        // The approach point is kept per seat and recomputed only every 200 walk ticks.
        if (seatApproach == null || walkTicks % 200 == 0) seatApproach = approach(r, seat);
        // When the approach point can't be reached, a last sit is tried from up to 3.5 blocks;
        // failing that, the seat is avoided and released.
        if (!walkTo(seatApproach, 0.8) && failed()) {
            // couldn't reach the approach spot, but close enough: try sitting anyway
            if (besideSeat(seat, 3.5) && SeatEntity.sit(level(), seat, this, register)) {
                seatApproach = null; return true;
            }
            avoid.add(seat);
            if (r != null) r.releaseSeat(this);
            seat = null;
            seatApproach = null;
        }
        return false;
    }

    // A standable spot beside the seat, preferring the side away from the counter
    // (or the back of a stair seat).
    private BlockPos approach(@Nullable CashRegisterEntity r, BlockPos seat) {
        var state = level().getBlockState(seat);
        // All four horizontal sides, with the preferred side moved to the front.
        List<Direction> order = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        Direction first = null;
        Direction counter = register == null ? null : SeatEntity.counterSide(level(), seat, register);
        if (counter != null) {
            first = counter.getOpposite();
        } else if (state.getBlock() instanceof StairBlock) {
            first = state.getValue(StairBlock.FACING).getOpposite();
        }
        if (first != null) {
            order.remove(first);
            order.add(0, first);
        }
        // Candidates sit beside the seat at heights 0, -1, -2, -3 and +1. The first fit on the
        // preferred side is returned at once; other sides compete by distance to where the patron
        // stands.
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // First pass: standable and not behind the counter; the preferred side wins outright.
        for (Direction d : order) for (int dy : new int[]{0, -1, -2, -3, 1}) {
            BlockPos q = seat.relative(d).above(dy);
            if (r == null || !r.standable(q) || r.behindCounter(q)) continue;
            if (d == first) return q;
            double dist = q.distSqr(blockPosition());
            if (dist < bestDistance) { best = q; bestDistance = dist; }
        }
        // Second pass: diagonal neighbours.
        if (best == null && r != null) for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int dy : new int[]{0, -1, -2, -3}) {
                BlockPos q = seat.relative(d).relative(d.getClockWise()).above(dy);
                if (r.standable(q) && !r.behindCounter(q)) return q;
            }
        }
        // Last resort: any standable neighbour, even behind the counter.
        if (best == null && r != null) for (Direction d : order) {
            for (int dy : new int[]{0, -1, -2, -3}) {
                BlockPos q = seat.relative(d).above(dy);
                if (r.standable(q)) return q;
            }
        }
        // With no standable neighbour at all, the seat block itself becomes the target.
        return best != null ? best : seat;
    }

    /**
     * Horizontal reach is measured from the seat block's centre, and the seat may lie up to 1.2
     * below or 3.2 above the feet. A seat at y 64 with the patron standing at y 63 gives dy 1,
     * which passes.
     */
    private boolean besideSeat(BlockPos seat, double reach) {
        double dx = getX() - (seat.getX() + 0.5), dz = getZ() - (seat.getZ() + 0.5);
        double dy = seat.getY() - getY();
        return dx * dx + dz * dz <= reach * reach && dy > -1.2 && dy < 3.2;
    }

    /**
     * Releases the mingling spot and ends mingling, so enjoy() goes back to the seat or spot.
     */
    private void endWander(@Nullable CashRegisterEntity r) {
        if (r != null) r.releaseSpot(this, wander);
        wander = null;
    }

    /**
     * Scans a 17 × 6 × 17 box around the patron for a jukebox holding a record and returns the
     * first one found.
     */
    @Nullable
    private BlockPos findJukebox() {
        for (BlockPos p : BlockPos.betweenClosed(blockPosition().offset(-8, -2, -8), blockPosition().offset(8, 3, 8)))
            if (level().getBlockState(p).getBlock() instanceof JukeboxBlock
                    && level().getBlockState(p).getValue(JukeboxBlock.HAS_RECORD))
                return p.immutable();
        return null;
    }

    /**
     * Lights the smoke the patron brought: in the mouth half the time for a cigar or pipe, 4 to 7
     * puffs for a cigarette and 6 to 9 otherwise. smokedOwn keeps it to one per patron.
     */
    private void lightOwn() {
        ItemStack held = new ItemStack(ownSmoke == 1 ? Dratavia.CIGARETTE.get()
                : ownSmoke == 2 ? Dratavia.CIGAR.get() : Dratavia.PIPE.get());
        CigarItem.ignite(held, level().getGameTime());
        setItemInHand(InteractionHand.MAIN_HAND, held);
        entityData.set(MOUTH, ownSmoke != 1 && random.nextBoolean());
        smokingOwn = true;
        smokedOwn = true;
        sipsLeft = (ownSmoke == 1 ? 4 : 6) + random.nextInt(4);   // a few puffs
        sipTimer = 50 + random.nextInt(70);
        swing(InteractionHand.MAIN_HAND);
        level().playSound(null, blockPosition(), SoundEvents.FLINTANDSTEEL_USE, SoundSource.NEUTRAL, 0.25f, 1.2f);
        if (random.nextInt(3) == 0) say(pick(random, "Mind if I light up?", "*lights up*", "Time for a smoke."));
    }

    /**
     * Stamping SIP starts the client's sip animation and, 28 ticks later, a smoke puff for held
     * cigars. Smoke products and own smokes hiss and add no drunkenness; drinks add the product's
     * per-sip amount.
     */
    private void sipNow(@Nullable BarProducts.Product p) {
        entityData.set(SIP, (int) level().getGameTime());
        if (p == null || p.smoke()) {
            level().playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.08f, 1.8f);
        } else {
            level().playSound(null, blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.NEUTRAL,
                    0.5f, 0.9f + random.nextFloat() * 0.2f);
            setDrunk(drunk() + p.drinksPerSip());
        }
        sipsLeft--;
    }

    /**
     * Ends the current drink or smoke. An own smoke just empties the hand and lingers 200 to 799
     * ticks without counting a visit. A drink leaves an empty, counts a visit, may tip, and then
     * sends a very drunk patron home or sets the linger time.
     */
    private void finishDrink(CashRegisterEntity r) {
        // a cigar left in the ashtray is done with too
        if (ashtray != null) {
            if (level().getBlockEntity(ashtray) instanceof CigarHolderEntity holder
                    && holder.cigar.getItem() instanceof CigarItem) {
                holder.cigar = ItemStack.EMPTY;
                holder.sync();
            }
            releaseAshtray();
        }
        chug = 0;
        if (smokingOwn) {
            smokingOwn = false;
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            entityData.set(MOUTH, false);
            lingerTicks = 200 + random.nextInt(600);
            return;
        }
        ItemStack held = getMainHandItem();
        // Shot glasses leave a shot glass, beer a mug, other bottled drinks a glass bottle,
        // cocktails their matching glass; anything else leaves nothing.
        ItemStack empty = held.getItem() instanceof ShotGlassItem ? new ItemStack(Dratavia.SHOT_GLASS.get())
                : held.getItem() instanceof WineItem && product() != null && product().kind() == BarProducts.Kind.BEER
                ? new ItemStack(Dratavia.BEER_MUG.get())
                : held.getItem() instanceof WineItem ? new ItemStack(Items.GLASS_BOTTLE)
                : held.getItem() instanceof CocktailItem ? glassOf(held) : ItemStack.EMPTY;
        setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        entityData.set(MOUTH, false);
        visits++;
        // set the empty down on the counter, or hand it back to the register
        BlockPos top = counterTop();
        // The empty goes onto a free counter block beside the patron when it can stand there, and
        // otherwise back to the register.
        if (!empty.isEmpty() && (top == null || !placeOnCounter(top, empty)) && r != null) r.returnDish(empty);
        BarProducts.Product p = product();
        if (r != null && p != null && tipEligible) {
            // fast is 0.2 for a wait under 400 ticks, 0.1 under 1200, plus rapport × 0.05 kept
            // within -0.1..0.3; the chance is 0.3 + 2 × fast, plus 0.2 for regulars, plus
            // reputation/400. A 300-tick wait with rapport 2 gives fast 0.3 and 0.9 before
            // bonuses; on a 10-dollar drink with the random part at 0.06 the tip is 10 × 0.41,
            // rounded to 4, never below 1.
            float fast = (waitedLast < 400 ? 0.2f : waitedLast < 1200 ? 0.1f : 0)
                    + Math.max(-0.1f, Math.min(0.3f, rapport * 0.05f));
            if (random.nextFloat() < 0.3f + fast * 2 + (regular ? 0.2f : 0) + r.reputation / 400f) {
                tip(r, Math.max(1, Math.round(p.price(wantsShot()) * (fast + 0.05f + random.nextFloat() * 0.12f
                        + (regular ? 0.1f : 0) + (drunk() >= 4.5f ? 0.1f : 0)))));
            }
        }
        // Three past the limit, the patron leaves with the group right after finishing.
        if (drunk() >= limit + 3) {
            say("*hic* ...where's the door?");
            leaveWithGroup(r);
        } else {
            // asked to stay: order again soon
            lingerTicks = stay ? 60 + random.nextInt(100) : 600 + random.nextInt(1800);
            // The next ambient remark comes 60 to 159 calls later, soon after the drink.
            socialCooldown = 60 + random.nextInt(100);
        }
    }

    /** The free block on the counter beside them, if any. */
    @Nullable
    private BlockPos counterTop() {
        // Looks beside the seat when sitting, else beside the feet, and returns the block above
        // the counter on the register's side only when it can be replaced.
        BlockPos at = isPassenger() && seat != null ? seat : blockPosition();
        if (register == null) return null;
        Direction side = SeatEntity.counterSide(level(), at, register);
        if (side == null) return null;
        BlockPos top = at.relative(side).above();
        return level().getBlockState(top).canBeReplaced() ? top : null;
    }

    /**
     * Places the empty as a shot glass or bottle block facing opposite the patron's yaw, storing
     * the item in its block entity; false when the block can't survive there.
     */
    private boolean placeOnCounter(BlockPos top, ItemStack empty) {
        Direction facing = Direction.fromYRot(getYRot()).getOpposite();
        if (empty.getItem() instanceof ShotGlassItem) {
            BlockState state = Dratavia.PLACED_SHOT_GLASS.get().defaultBlockState().setValue(ShotGlassBlock.FACING, facing);
            if (!state.canSurvive(level(), top)) return false;
            level().setBlock(top, state, 3);
            if (level().getBlockEntity(top) instanceof ShotGlassEntity glass) { glass.glass = empty; glass.sync(); }
        } else {
            BlockState bottleState = Dratavia.PLACED_BOTTLE.get().defaultBlockState().setValue(PlacedBottleBlock.FACING, facing);
            if (!bottleState.canSurvive(level(), top)) return false;
            level().setBlock(top, bottleState, 3);
            if (level().getBlockEntity(top) instanceof BottleEntity bottle) { bottle.bottle = empty; bottle.sync(); }
        }
        level().playSound(null, top, SoundEvents.GLASS_PLACE, SoundSource.NEUTRAL, 0.5f, 1.3f);
        swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Martinis and margaritas get their own glasses, old fashioneds and on-the-rocks drinks a
     * rocks glass, everything else a highball glass.
     */
    private static ItemStack glassOf(ItemStack cocktail) {
        if (cocktail.is(Dratavia.MARTINI.get())) return new ItemStack(Dratavia.MARTINI_GLASS.get());
        if (cocktail.is(Dratavia.MARGARITA.get())) return new ItemStack(Dratavia.MARGARITA_GLASS.get());
        if (cocktail.is(Dratavia.OLD_FASHIONED.get()) || cocktail.getItem() instanceof OnTheRocksItem)
            return new ItemStack(Dratavia.ROCKS_GLASS.get());
        return new ItemStack(Dratavia.HIGHBALL_GLASS.get());
    }

    /**
     * Adds the tip to the register's takings and tip record and shows it to players within 12
     * blocks.
     */
    private void tip(CashRegisterEntity r, int dollars) {
        r.pay(dollars);
        r.tipped(dollars);
        swing(InteractionHand.MAIN_HAND);
        level().playSound(null, blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.NEUTRAL, 0.25f, 1.9f);
        for (Player near : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(12)))
            near.displayClientMessage(Component.literal("+$" + dollars + " tip"), true);
    }

    /** Rest a lit cigar in a nearby ashtray between puffs. */
    private void restSmoke(@Nullable CashRegisterEntity r) {
        // Puts the cigar down when the post-puff timer expires. Otherwise an ashtray is sought
        // only every 40 ticks, with a lit cigar in hand, not mingling, not mid-sip, and seated or
        // standing still; a cigar in the mouth is set down only one time in four.
        if (ashtrayTicks > 0 && --ashtrayTicks == 0 && ashtray != null) {
            putInAshtray();
            return;
        }
        ItemStack held = getMainHandItem();
        if (ashtray != null || !(held.getItem() instanceof CigarItem) || !CigarItem.lit(held)
                || wander != null || sip() > 0 || tickCount % 40 != 0
                || !isPassenger() && !getNavigation().isDone()
                || cigarInMouth() && random.nextInt(4) != 0) {
            return;
        }
        BlockPos table = findAshtray(r);
        if (table == null) return;
        ashtray = table;
        if (r != null) r.keepSeat(this, table);
        putInAshtray();
    }

    /**
     * Nearest empty ashtray that the register lists as free for this patron, within 2.6 blocks of
     * a point half a block below the eyes, searched in a 5 × 4 × 5 box.
     */
    @Nullable
    private BlockPos findAshtray(@Nullable CashRegisterEntity r) {
        BlockPos best = null;
        double bestDistance = 2.6 * 2.6;
        Vec3 hand = getEyePosition().add(0, -0.5, 0);
        for (BlockPos p : BlockPos.betweenClosed(blockPosition().offset(-2, -1, -2), blockPosition().offset(2, 2, 2))) {
            if (!(level().getBlockEntity(p) instanceof CigarHolderEntity holder) || !holder.cigar.isEmpty()
                    || r != null && !r.free(p, this)) continue;
            double dist = Vec3.atCenterOf(p).distanceToSqr(hand);
            if (dist < bestDistance) {
                best = p.immutable();
                bestDistance = dist;
            }
        }
        return best;
    }

    /**
     * Moves the held cigar into the ashtray without its InMouth tag and empties the hand; if the
     * ashtray is gone or taken, the claim is released.
     */
    private void putInAshtray() {
        if (ashtray == null) return;
        ItemStack held = getMainHandItem();
        if (level().getBlockEntity(ashtray) instanceof CigarHolderEntity holder && holder.cigar.isEmpty()
                && held.getItem() instanceof CigarItem) {
            holder.cigar = held.copyWithCount(1);
            if (!ItemData.get(holder.cigar).isEmpty()) ItemData.update(holder.cigar, tag -> tag.remove("InMouth"));
            holder.sync();
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            entityData.set(MOUTH, false);
            look(Vec3.atCenterOf(ashtray), 20);
            swing(InteractionHand.MAIN_HAND);
        } else {
            releaseAshtray();
        }
    }

    /**
     * True when a cigar is already in hand or a lit one is taken back; otherwise the ashtray is
     * released and false means the cigar is finished.
     */
    private boolean takeFromAshtray() {
        if (ashtray == null) return false;
        if (getMainHandItem().getItem() instanceof CigarItem) return true;
        if (level().getBlockEntity(ashtray) instanceof CigarHolderEntity holder
                && holder.cigar.getItem() instanceof CigarItem && CigarItem.lit(holder.cigar)) {
            setItemInHand(InteractionHand.MAIN_HAND, holder.cigar);
            holder.cigar = ItemStack.EMPTY;
            holder.sync();
            look(Vec3.atCenterOf(ashtray), 15);
            swing(InteractionHand.MAIN_HAND);
            return true;
        }
        releaseAshtray();
        return false;
    }

    /**
     * Frees the ashtray claim at the register and stops the put-back timer.
     */
    private void releaseAshtray() {
        CashRegisterEntity r = register();
        if (ashtray != null && r != null) r.releaseSpot(this, ashtray);
        ashtray = null;
        ashtrayTicks = 0;
    }

    @Nullable public BlockPos ashtray() { return ashtray; }

    /** Start a scripted event with patrons close by; false if none fits. */
    public boolean startEvent(@Nullable BarTalk.Script forced) {
        if (talk != null || !canChat()) return false;
        final int crowdRadius = 12;
        List<BarPatron> nearby = level().getEntitiesOfClass(
                BarPatron.class, getBoundingBox().inflate(crowdRadius), candidate -> candidate != this && candidate.isAlive());
        // the cast comes from patrons within four blocks
        List<BarPatron> partners = new ArrayList<>();
        for (BarPatron p : nearby)
            if (p.talk == null && p.canChat() && p.distanceToSqr(this) < 16.0) partners.add(p);
        // own group first, then nearest
        partners.sort(Comparator.comparingDouble(member ->
                (member.group().equals(group) ? 0 : 50) + member.distanceToSqr(this)));
        // everyone in range who can watch becomes the crowd
        List<BarPatron> crowd = new ArrayList<>();
        for (BarPatron patron : nearby) {
            State s = patron.state();
            if (s != State.ARRIVING && s != State.LEAVING && s != State.FIGHTING
                    && s != State.ROBBING) crowd.add(patron);
        }
        // The script is the forced one, or one picked for a cast of up to three and the crowd
        // size. It fails when too few partners fill its roles; the starter always takes role 0 and
        // so drives the conversation.
        BarTalk.Mood mood = mood();
        BarTalk.Script script = forced != null ? forced
                : BarTalk.pickEvent(1 + Math.min(2, partners.size()), crowd.size(), mood, random);
        if (script == null || script.roles() - 1 > partners.size()) return false;
        BarPatron[] cast = new BarPatron[script.roles()];
        cast[0] = this;
        for (int i = 1; i < cast.length; i++) cast[i] = partners.get(i - 1);
        for (BarPatron member : cast) crowd.remove(member);   // participants aren't also the crowd
        BarTalk.Conversation c = new BarTalk.Conversation(script, cast, mood, null, crowd);
        // Each member gets at least 300 calls before its own ambient remarks.
        for (BarPatron member : cast) { member.talk = c; member.socialCooldown = Math.max(member.socialCooldown, 300); }
        return true;
    }

    /** Perform a scripted action from a conversation line. */
    void act(String action, BarTalk.Conversation c, BarTalk.Line line) {
        // An action is a name, optionally followed by = and an argument; only CROWD reads the
        // argument.
        String[] parts = action.split("=", 2);
        switch (parts[0]) {
            case "WRESTLE" -> {
                for (BarPatron member : c.cast) member.emote(BarTalk.Emote.ARM_WRESTLE);
                level().playSound(null, blockPosition(), SoundEvents.WOOD_HIT, SoundSource.NEUTRAL, 0.6f, 0.8f);
            }
            case "HIGHFIVE" -> {
                for (BarPatron member : c.cast) member.emote(BarTalk.Emote.HIGH_FIVE);
                level().playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.NEUTRAL, 0.7f, 1.7f);
            }
            case "SLEEP" -> {
                emote(BarTalk.Emote.SLEEP);
                level().playSound(null, blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.NEUTRAL, 0.3f, 0.7f);
            }
            // CHUG: every cast member with a drink (not a cigar) and sips left is cut to at most 3
            // sips, the next one 4 to 9 ticks away and the rest 14 ticks apart.
            case "CHUG" -> { for (BarPatron drinker : c.cast) if (drinker.sipsLeft > 0 &&
                    !drinker.getMainHandItem().isEmpty() && !(drinker.getMainHandItem().getItem() instanceof CigarItem)) {
                // down the last few sips in quick succession
                drinker.sipsLeft = Math.min(drinker.sipsLeft, 3);
                drinker.chug = 3; drinker.sipTimer = 4 + drinker.random.nextInt(6);
            } }
            // everyone at the table stays for another
            case "ROUND" -> {
                // ROUND: mates, the cast and this patron who are ENJOYING skip leaving in their
                // next decide(), and those with nothing in hand decide within 60 to 139 ticks.
                Set<BarPatron> table = new HashSet<>(mates());
                table.add(this); Collections.addAll(table, c.cast);
                for (BarPatron p : table) if (p.state() == State.ENJOYING) {
                    p.stay = true;
                    if (p.sipsLeft <= 0 && p.getMainHandItem().isEmpty())
                        p.lingerTicks = Math.min(p.lingerTicks, 60 + p.random.nextInt(80));
                }
            }
            // TIP pays 5 to 15.
            case "TIP" -> {
                CashRegisterEntity r = register();
                if (r != null) tip(r, 5 + random.nextInt(11));
            }
            case "JUMP" -> { if (isPassenger()) swing(InteractionHand.MAIN_HAND); else getJumpControl().jump(); }
            case "SMASH" -> {
                if (level() instanceof ServerLevel s) s.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.GLASS.defaultBlockState()), getX(), getY() + 0.3, getZ(), 18, 0.3, 0.1, 0.3, 0.05);
                level().playSound(null, blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.8f, 1.0f);
            }
            case "TUNE" -> { float[] notes = {0.7f, 0.9f, 1.05f, 1.2f};
                for (int i = 0; i < 3; i++) level().playSound(null, blockPosition(), SoundEvents.NOTE_BLOCK_HARP.value(),
                        SoundSource.RECORDS, 0.6f, notes[random.nextInt(notes.length)]); }
            case "FIREWORK" -> {
                if (level() instanceof ServerLevel s) s.sendParticles(ParticleTypes.FIREWORK,
                        getX(), getY() + 2.2, getZ(), 40, 0.5, 0.4, 0.5, 0.08);
                level().playSound(null, blockPosition(), SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.NEUTRAL, 0.6f, 1.1f);
            }
            case "CLINK" -> level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.7f, 1.7f);
            case "COIN" -> level().playSound(null, blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.NEUTRAL, 0.4f, 1.9f);
            case "THUNDER" -> level().playSound(null, blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 0.25f, 1.4f);
            // SPILL: the drink is lost unfinished but counts as a visit, and with stay set the
            // patron orders again after 80 to 139 ticks.
            case "SPILL" -> {
                ItemStack held = getMainHandItem();
                if (held.isEmpty() || held.getItem() instanceof CigarItem) return;
                if (level() instanceof ServerLevel s) {
                    s.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, held),
                            getX(), getY() + 1.1, getZ(), 12, 0.2, 0.1, 0.2, 0.08);
                    s.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.9, getZ(), 24, 0.35, 0.2, 0.35, 0.1);
                }
                level().playSound(null, blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.7f, 1.2f);
                setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                sipsLeft = 0; visits++; stay = true; lingerTicks = 80 + random.nextInt(60);
            }
            // The crowd reacts: a gesture each, and up to five staggered shouts.
            case "CROWD" -> {
                // Shouts come from the argument split on "/", so CROWD=Woo!/Encore! offers two;
                // without one, everyone shouts Woo!. Calm crowd members within 14 blocks gesture
                // after 6 to 17 ticks with the line's reaction or a random cheer; the first five
                // also shout, staggered 7 ticks apart from tick 10.
                String[] shouts = parts.length > 1 ? parts[1].split("/") : new String[]{"Woo!"};
                final BarTalk.Emote[] cheer = {BarTalk.Emote.CHEERS, BarTalk.Emote.CLAP,
                        BarTalk.Emote.FIST_PUMP, BarTalk.Emote.LAUGH};
                int voices = 0;
                for (BarPatron member : c.crowd) {
                    State s = member.state();
                    if (!member.isAlive() || member.talk != null || s == State.LEAVING || s == State.FIGHTING
                            || s == State.ARRIVING || s == State.ROBBING) continue;
                    if (member.distanceToSqr(this) > 14 * 14) continue;
                    member.chatCooldown = Math.max(member.chatCooldown, 200);
                    member.emoteLater(line.reaction() != BarTalk.Emote.NONE ? line.reaction()
                            : cheer[member.random.nextInt(cheer.length)], 6 + member.random.nextInt(12));
                    if (voices < 5) member.sayLater(BarTalk.fill(shouts[member.random.nextInt(shouts.length)], c.mood),
                            10 + (voices++ * 7) + member.random.nextInt(8));
                }
            }
        }
    }

    // Behaviour: glances, fidgets, friendly crouch bursts for the bartender.

    private void behave(@Nullable CashRegisterEntity r) {
        // Ambient behaviour in calm states: answering a held gaze from the nearest player within
        // 10 blocks, holding or choosing where to look, crouch bursts that flag the bartender, and
        // small fidget steps.
        Player bartender = level().getNearestPlayer(this, 10);

        // Eye contact: held gaze gets acknowledged, looking away resets it.
        if (bartender != null && tickCount % 5 == 0) {
            // Checked every 5 ticks with gazeTicks rising 5 each time: after 25 ticks of being
            // looked at the patron waves or nods, and at 60 within 6 blocks it starts small talk,
            // then drops to -200, which climbs back by 5 per check.
            if (lookingAtMe(bartender)) {
                look(bartender.getEyePosition(), 30);
                gazeTicks += 5;
                if (gazeTicks == 25 && talk == null)
                    emote(random.nextBoolean() ? BarTalk.Emote.WAVE : BarTalk.Emote.NOD);
                if (gazeTicks >= 60 && distanceToSqr(bartender) < 36) {
                    bartenderSmallTalk(bartender);
                    gazeTicks = -200;   // cooldown before they'll strike up again
                }
            } else if (gazeTicks > 0) {
                gazeTicks = 0;
            } else if (gazeTicks < 0) {
                gazeTicks += 5;
            }
        }

        if (lookTicks > 0) {
            lookTicks--;
            if (lookTarget != null)
                getLookControl().setLookAt(lookTarget.x, lookTarget.y, lookTarget.z, 15, 30);
        } else if (talk == null && --glanceTicks <= 0) {    // no idle glances while chatting
            // The roll is 0-9: below 7 looks at a nearby speaker if there is one; else below 7
            // while waiting, or below 3 otherwise, at the nearest player; else below 6 at a random
            // nearby patron; anything left at a random point around the head.
            glanceTicks = 30 + random.nextInt(90);
            int roll = random.nextInt(10);
            List<BarPatron> nearby = level().getEntitiesOfClass(BarPatron.class,
                    getBoundingBox().inflate(6), other -> other != this);
            BarPatron talker = null;
            for (BarPatron p : nearby) if (!p.speech().isEmpty()) { talker = p; break; }
            if (talker != null && roll < 7) look(talker.getEyePosition(), 40 + random.nextInt(40));
            else if (bartender != null && (state() == State.WAITING ? roll < 7 : roll < 3))
                look(bartender.getEyePosition(), 30 + random.nextInt(40));
            else if (!nearby.isEmpty() && roll < 6)
                look(nearby.get(random.nextInt(nearby.size())).getEyePosition(), 30 + random.nextInt(50));
            else look(getEyePosition().add(random.nextGaussian() * 4, random.nextGaussian() * 0.8,
                    random.nextGaussian() * 4), 20 + random.nextInt(40));
        }

        // Each burst is a crouch and a stand, each posture lasting 3 or 4 ticks; the count drops
        // on standing back up, and the pose is cleared once bursts are done.
        if (crouchBursts > 0 && --crouchTicks <= 0) {
            boolean down = !crouching();
            entityData.set(CROUCH, down);
            crouchTicks = 3 + random.nextInt(2);       // each posture 3–4 game ticks
            if (!down) crouchBursts--;
        } else if (crouchBursts == 0 && crouching()) {
            entityData.set(CROUCH, false);
        }

        // Idle standing patrons shuffle to a random point about a third of a block around their
        // spot every 100 to 339 ticks, never onto a block behind the counter, and hop one time in
        // five.
        if (!isPassenger() && getNavigation().isDone() && wander == null
                && --fidgetTicks <= 0) {
            fidgetTicks = 100 + random.nextInt(240);
            BlockPos anchor = spot != null ? spot : blockPosition();
            Vec3 to = Vec3.atBottomCenterOf(anchor)
                    .add(random.nextGaussian() * 0.35, 0, random.nextGaussian() * 0.35);
            if (r == null || !r.behindCounter(BlockPos.containing(to))) {
                getMoveControl().setWantedPosition(to.x, to.y, to.z, 0.6);
            }
            if (random.nextInt(5) == 0) getJumpControl().jump();
        }
    }

    /**
     * True when the player is between 0.1 and 10 blocks away, has line of sight, and looks within
     * roughly 10 degrees (cosine above 0.985) of the patron's eyes.
     */
    private boolean lookingAtMe(Player player) {
        Vec3 view = player.getViewVector(1);
        Vec3 to = getEyePosition().subtract(player.getEyePosition());
        double d = to.length();
        return d < 10 && d > 0.1 && view.dot(to.scale(1 / d)) > 0.985 && player.hasLineOfSight(this);
    }

    /**
     * Holds the target for the given ticks; behave() keeps re-applying it until lookTicks runs
     * out, which also holds off idle glances.
     */
    void look(Vec3 at, int ticks) {
        lookTarget = at;
        lookTicks = ticks;
        getLookControl().setLookAt(at.x, at.y, at.z, 15, 30);
    }

    @Nullable private Player nearestBartender(CashRegisterEntity r, double range) {
        Player best = null;
        double bestDistance = range * range;
        boolean bestAtCounter = false;
        for (Player p : level().players()) {
            if (p.isSpectator()) continue;
            double d = p.distanceToSqr(this);
            // The first player in range is taken. A later one replaces it only if standing behind
            // the counter and either the current pick is not, or it is closer, so a player at the
            // counter wins over a nearer customer.
            boolean atCounter = r.behindCounter(p.blockPosition());
            if (d < range * range && (best == null || atCounter && (!bestAtCounter || d < bestDistance))) {
                best = p;
                bestDistance = d;
                bestAtCounter = atCounter;
            }
        }
        return best;
    }

    /**
     * A look already in progress is left alone; otherwise the patron faces the bartender or,
     * without one, the register.
     */
    private void lookAtBartenderOrRegister(CashRegisterEntity r, @Nullable Player bartender) {
        if (lookTicks > 0) return;
        if (bartender != null) look(bartender.getEyePosition(), 20);
        else look(Vec3.atCenterOf(r.getBlockPos()), 20);
    }

    // Chatter: group barks, small talk while waiting, and friend reunions.

    private void social(@Nullable CashRegisterEntity r) {
        // notice music starting or stopping
        if (tickCount % 100 == 0) {
            // Music is checked every 100 ticks and sets DANCING, which also affects mingling,
            // moods and topics. Then come greetings every 40 ticks, a conversation attempt every
            // 20, and, when no speech or conversation is running, an ambient remark every 300 to
            // 899 calls.
            boolean music = findJukebox() != null;
            if (music != dancing()) {
                entityData.set(DANCING, music);
                if (music && talk == null && random.nextInt(3) == 0)
                    say(pick(random, "Love this song!", "Turn it up!", "Ooh, I know this one!"));
            }
        }
        if (talk != null) return;   // conversations run themselves
        if (tickCount % 40 == 0) greetFriends(r);
        if (tickCount % 20 == 0) {
            chatCooldown -= 20;
            startConversation(level().getEntitiesOfClass(BarPatron.class,
                    getBoundingBox().inflate(6), other -> other != this));
        }
        // startConversation may have opened one this tick
        if (talk != null || speechTicks > 0 || --socialCooldown > 0) return;
        socialCooldown = 300 + random.nextInt(600);

        for (BarPatron p : level().getEntitiesOfClass(BarPatron.class,
                getBoundingBox().inflate(10), other -> other != this)) {
            // Each fighter seen within 10 blocks gets a cheer half the time.
            if (p.state() == State.FIGHTING && random.nextBoolean()) {
                say(pick(random, "Fight! Fight!", "Take it outside!", "Somebody stop them!", "Get him!"));
                this.emote(BarTalk.Emote.FIST_PUMP);
                if (!isPassenger()) getJumpControl().jump();
                return;
            }
        }
        if (drunk() >= 4.5f && random.nextInt(3) == 0) {
            say(pick(random, "*hic*", "Is the floor moving?", "I'm not drunk, YOU'RE drunk.",
                    "Who keeps moving the stools?"));
            this.emote(BarTalk.Emote.SHRUG);
            level().playSound(null, blockPosition(), SoundEvents.PLAYER_BURP, SoundSource.NEUTRAL, 0.4f, 1.5f);
        }
    }

    /**
     * Acquaintances are mates, anyone already chatted with, or a pair the register lists as
     * friends by skin.
     */
    private boolean knows(@Nullable CashRegisterEntity r, BarPatron p) {
        return p.group.equals(group) || talkedWith.contains(p.getUUID())
                || r != null && r.friends(skin(), p.skin());
    }

    /**
     * Join a conversation close by, or start one with mates, friends, or a
     * stranger right beside us; failing that, maybe chat with the bartender.
     */
    private void startConversation(List<BarPatron> nearby) {
        // Even a failed attempt waits 100 ticks before the next.
        if (talk != null || !canChat() || chatCooldown > 0) return;
        chatCooldown = 100;
        CashRegisterEntity reg = register();
        // join a conversation someone we know is already having
        {
            // Joining needs a known patron within 3.5 blocks in an ordinary, non-event
            // conversation that has no bartender listener and does not already include this
            // patron.
            double close = 3.5 * 3.5;
            for (BarPatron p : nearby) if (p.talk != null && !p.talk.script.event() &&
                    p.talk.listener == null && knows(reg, p) &&
                    p.distanceToSqr(this) < close && !p.talk.involves(this)) {
                p.talk.join(this);
                chatCooldown = 400;
                return;
            }
        }
        List<BarPatron> cast = new ArrayList<>();
        cast.add(this);
        // Otherwise the cast is up to two free mates within 3.5 blocks, else one acquaintance,
        // else, half the time, a stranger within 2.5 blocks who is seated exactly when this patron
        // is.
        for (BarPatron p : nearby) {
            if (cast.size() < 3 && p.group.equals(group) && p.distanceToSqr(this) < 3.5 * 3.5
                    && p.talk == null && p.canChat()) cast.add(p);
        }
        if (cast.size() == 1) {
            for (BarPatron p : nearby) {
                if (knows(reg, p) && p.distanceToSqr(this) < 3.5 * 3.5 && p.talk == null && p.canChat()) {
                    cast.add(p);
                    break;
                }
            }
        }
        boolean strangers = false;
        if (cast.size() == 1 && random.nextBoolean()) {
            for (BarPatron p : nearby) {
                if (p.distanceToSqr(this) < 2.5 * 2.5 && p.isPassenger() == isPassenger()
                        && p.talk == null && p.canChat()) {
                    cast.add(p);
                    strangers = true;
                    break;
                }
            }
        }
        // With nobody to talk to, a bartender behind the counter within 5 blocks gets small talk
        // one time in three; chatCooldown is cleared so bartenderSmallTalk accepts.
        if (cast.size() == 1) {
            CashRegisterEntity r = register();
            Player bartender = level().getNearestPlayer(this, 5);
            if (r != null && bartender != null && r.behindCounter(bartender.blockPosition())
                    && random.nextInt(3) == 0) {
                chatCooldown = 0;
                bartenderSmallTalk(bartender);
            }
            return;
        }

        BarTalk.Mood mood = mood();
        // A reunion is a pair of register friends who have not chatted yet; strangers get intros
        // and everyone else general chats.
        boolean reunion = !strangers && reg != null && cast.size() == 2
                && !talkedWith.contains(cast.get(1).getUUID())
                && reg.friends(skin(), cast.get(1).skin());
        BarTalk.Script script = BarTalk.pick(strangers ? BarTalk.INTROS
                        : reunion ? BarTalk.REUNIONS : BarTalk.CHATS,
                cast.size(), mood, random);
        if (script == null) return;
        // The cast is cut to the script's role count, every pair in it is marked as having talked,
        // and pairs from different groups become friends at the register.
        BarPatron[] roles = cast.subList(0, script.roles()).toArray(new BarPatron[0]);
        for (BarPatron a : roles) for (BarPatron b : roles) if (a != b) {
            a.talkedWith.add(b.getUUID());
            if (reg != null && !a.group.equals(b.group)) reg.befriend(a.skin(), b.skin());
        }
        BarTalk.Conversation c = new BarTalk.Conversation(script, roles, mood, null);
        for (BarPatron r : roles) {
            r.talk = c;
            r.socialCooldown = Math.max(r.socialCooldown, 200);
        }
    }

    /** Friends from other groups spot each other and wave. */
    private void greetFriends(@Nullable CashRegisterEntity r) {
        // Waves at the first friend from another group within 10 blocks who isn't arriving or
        // leaving. Both mark each other as greeted, so each pair greets once, and the friend waves
        // back 12 ticks later.
        if (r == null || speechTicks > 0) return;
        for (BarPatron p : level().getEntitiesOfClass(BarPatron.class, getBoundingBox().inflate(10),
                other -> other != this && !other.group.equals(group))) {
            if (!greeted.contains(p.getUUID()) && r.friends(skin(), p.skin())
                    && p.state() != State.ARRIVING && p.state() != State.LEAVING) {
                greeted.add(p.getUUID());
                p.greeted.add(getUUID());
                look(p.getEyePosition(), 40);
                this.emote(BarTalk.Emote.WAVE);
                say(pick(random, "Hey! You're here too!", "Look who it is!",
                        "Over here, friend!", "Good to see you!"));
                p.look(getEyePosition(), 40);
                p.emoteLater(BarTalk.Emote.WAVE, 12);
                return;
            }
        }
    }

    private void bartenderSmallTalk(Player bartender) {
        // Declined while another conversation runs, when not free to chat, or while chatCooldown
        // is above 200; the bartender is passed as the conversation's listener.
        if (talk != null || !canChat() || chatCooldown > 200) return;
        BarTalk.Mood mood = mood();
        BarTalk.Script script = BarTalk.pick(BarTalk.BARTENDER, 1, mood, random);
        if (script == null) return;
        talk = new BarTalk.Conversation(script, new BarPatron[]{this}, mood, bartender);
    }

    /** How this patron sees the moment, for picking lines. */
    private BarTalk.Mood mood() {
        Player bartender = level().getNearestPlayer(this, 16);
        boolean fight = !level().getEntitiesOfClass(BarPatron.class, getBoundingBox().inflate(12),
                patron -> patron.state() == State.FIGHTING).isEmpty();
        BarProducts.Product p = product();
        boolean smoking = getMainHandItem().getItem() instanceof CigarItem || ashtray != null;
        BarPatron other = null;
        double best = 14 * 14;
        // The other patron named in lines is the nearest one of another group between 2 and 14
        // blocks away that is neither arriving nor leaving.
        for (BarPatron o : level().getEntitiesOfClass(BarPatron.class, getBoundingBox().inflate(14),
                ox -> ox != this && !ox.group.equals(group)
                        && ox.state() != State.ARRIVING && ox.state() != State.LEAVING)) {
            double d = o.distanceToSqr(this);
            if (d < best && d > 4) { best = d; other = o; }
        }
        CashRegisterEntity r = register();
        // Six or more patrons at the register count as busy. Service is slow when waiting at
        // impatience 1 or more, after a last wait over 2000 ticks, or at reputation under 30;
        // quick needs a last wait under 500 ticks or reputation 70 or more, and never applies when
        // slow.
        boolean busy = r != null && r.patronCount() >= 6;
        boolean slow = state() == State.WAITING && impatience() >= 1
                || waitedLast > 2000 || r != null && r.reputation < 30;
        boolean quick = !slow && (waitedLast > 0 && waitedLast < 500 || r != null && r.reputation >= 70);
        return new BarTalk.Mood(dancing(), level().isNight(), level().isRaining(),
                drunk() >= 4.5f, fight, (!getMainHandItem().isEmpty() || ashtray != null) && p != null, smoking,
                p == null ? "drink" : p.name().getString(),
                bartender == null ? "the bartender" : bartender.getName().getString(),
                true, other == null ? null : SkinPainter.describe(other.skin()),
                busy, quick, slow, regular);
    }

    // Robbery: a robber holds up the register until the room drives him off or he gives up.

    public boolean robber() { return robber; }

    /** Turn this patron into a robber with a sword. */
    public void becomeRobber() {
        robber = true;
        stander = false;
        ownSmoke = 0;
        // Only the 0x400000 bit of the old skin is kept, and an iron sword goes into the main
        // hand.
        entityData.set(SKIN, ROBBER_SKIN | skin() & 0x400000);
        setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
    }

    private void startRobbery() {
        robPhase = 0;
        robTicks = 0;
        robBeaten = 0;
        setState(State.ROBBING);
    }

    /**
     * Health is restored every tick, so a robber never goes down. Phase 0 walks to the counter
     * front for up to 400 ticks, then announces the hold-up, alerts players within 40 blocks and
     * frightens patrons within 22. Phase 1 stands at the till, threatens every 50 ticks and
     * rallies defenders at tick 60.
     */
    private void robbing(@Nullable CashRegisterEntity r) {
        if (r == null) { leave(null); return; }
        if (getHealth() < getMaxHealth()) setHealth(getMaxHealth()); // they don't go down
        robTicks++;
        switch (robPhase) {
            case 0 -> {     // approaching the counter
                if (walkTo(r.front(), 1.2) || failed() || robTicks > 400) {
                    robPhase = 1;
                    robTicks = 0;
                    say("Nobody move! Empty the register!");
                    level().playSound(null, blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.NEUTRAL, 0.8f, 0.6f);
                    for (Player near : level().getEntitiesOfClass(
                            Player.class, getBoundingBox().inflate(40)))
                        near.displayClientMessage(Component.literal("A robber is holding up the register!")
                                .withStyle(ChatFormatting.RED), true);
                    for (BarPatron patron : room(22)) if (patron.state() != State.LEAVING) {
                        patron.sayLater(pick(random, "Is that a robber?!", "Oh no...",
                                "Somebody do something!", "He's got a sword!"), 10 + random.nextInt(40));
                        patron.emoteLater(BarTalk.Emote.SHAKE, 10 + random.nextInt(30));
                    }
                }
            }
            case 1 -> {     // holding up the till
                getNavigation().stop();
                Vec3 till = Vec3.atCenterOf(r.getBlockPos());
                getLookControl().setLookAt(till.x, till.y, till.z);
                if (robTicks % 50 == 25)
                    say(pick(random, "Hand over the cash! NOW!", "Don't be a hero!",
                            "Fill the bag! All of it!", "I mean it! Empty the till!"));
                if (robTicks == 60) rally();
                // Defenders are patrons fighting with this robber as their partner. Six hits make
                // him flee beaten; past 160 ticks with no defender left he gives up, and after
                // 1600 ticks he gives up regardless.
                boolean defenders = false;
                for (BarPatron p : room(30)) if (p.state() == State.FIGHTING && getUUID().equals(p.partner))
                    defenders = true;
                if (robBeaten >= 6) {
                    flee(r, "Ow! Okay, okay! I'm out of here!", true);
                } else if (robTicks > 100 && !defenders && robTicks > 160) {
                    flee(r, "Tch. Not worth it. Forget it.", false);
                } else if (robTicks > 1600) {
                    flee(r, "This is going nowhere. I'm gone.", false);
                }
            }
        }
    }

    /**
     * Living non-robber patrons within range.
     */
    private List<BarPatron> room(double range) {
        return level().getEntitiesOfClass(BarPatron.class, getBoundingBox().inflate(range),
                p -> p != this && !p.robber && p.isAlive());
    }

    /** The three nearest patrons take on the robber; the rest cheer them on. */
    private void rally() {
        List<BarPatron> brave = new ArrayList<>();
        for (BarPatron p : room(24)) {
            State s = p.state();
            if (s == State.ENJOYING || s == State.TO_SEAT || s == State.WAITING || s == State.AWAIT_SHOT)
                brave.add(p);
        }
        brave.sort(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(this)));
        int n = 0;
        // Sorted nearest first, the first three drop seats, chats, mingling and dialogue and fight
        // for up to 900 ticks, landing their first punch after 15 to 39 ticks.
        for (BarPatron ally : brave) {
            if (n >= 3) {
                ally.sayLater(pick(random, "Get him!", "Go on, lads!", "Teach him a lesson!"), 10 + random.nextInt(30));
                continue;
            }
            n++;
            if (ally.isPassenger()) ally.stopRiding();
            if (ally.talk != null) ally.endTalk();
            ally.wander = null;
            ally.dialogueWith = null;
            ally.crouchBursts = 0;
            ally.partner = getUUID();
            ally.setState(State.FIGHTING);
            ally.fightTicks = 900;
            ally.hitCooldown = 15 + ally.random.nextInt(25);
            ally.say(pick(random, "Hey! Get away from the register!", "Not in this pub!", "Drop the sword!", "Get him!"));
        }
    }

    /**
     * Phase 2 matches no case in robbing(), and leave() sets the robber walking out at a jog. A
     * beaten robber also calls hurtReputation with -3, the opposite sign to a player hitting a
     * patron, and sets the room cheering.
     */
    private void flee(CashRegisterEntity r, String line, boolean beaten) {
        robPhase = 2;
        angry = true;
        jogger = true;
        say(line);
        emote(BarTalk.Emote.SHAKE);
        leave(r);
        if (beaten) {
            r.hurtReputation(-3);
            for (Player near : level().getEntitiesOfClass(
                    Player.class, getBoundingBox().inflate(40)))
                near.displayClientMessage(Component.literal("The customers drove off the robber. Nothing was stolen.")
                        .withStyle(ChatFormatting.GREEN), true);
            // the room cheers the robber off
            for (BarPatron patron : room(30)) if (patron.state() != State.LEAVING) {
                patron.sayLater(pick(random, "Yeah! Don't come back!", "Never robbed here!",
                        "Get lost!", "Hooray!", "Good riddance!"), 10 + random.nextInt(50));
                patron.emoteLater(random.nextBoolean() ? BarTalk.Emote.CLAP : BarTalk.Emote.FIST_PUMP,
                        10 + random.nextInt(40));
            }
        }
    }

    /** A patron brawling the robber barehanded. */
    private void defend(BarPatron thief) {
        // Stops when the thief is gone or leaving or fightTicks runs out. Within 2 blocks the
        // patron punches every 12 to 25 ticks with knockback only, each hit counting toward the
        // six that drive the robber off.
        if (!thief.isAlive() || thief.state() == State.LEAVING || --fightTicks <= 0) {
            partner = null;
            calmDown(thief.isAlive() && thief.state() != State.LEAVING
                    ? "...where did he go?" : pick(random, "Good riddance!", "And stay out!", "That'll teach him."));
            return;
        }
        getLookControl().setLookAt(thief, 30, 30);
        if (distanceToSqr(thief) > 4) {
            getNavigation().moveTo(thief, 1.15);
            return;
        }
        getNavigation().stop();
        if (hitCooldown <= 0) {
            hitCooldown = 12 + random.nextInt(14);
            swing(InteractionHand.MAIN_HAND);
            thief.knockback(0.3, getX() - thief.getX(), getZ() - thief.getZ());
            thief.robBeaten++;
            level().playSound(null, thief.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.NEUTRAL, 0.8f, 1.0f);
            if (random.nextInt(3) == 0) say(pick(random, "Take that!", "Out!", "Not here, you don't!", "Drop it!"));
        }
    }

    /** Two patrons pick a fight; when it ends, one of them walks out. */
    public static void brawl(BarPatron a, BarPatron b) {
        // Both stop riding and mingling and fight for 140 to 219 ticks, the first swing no sooner
        // than 20 ticks in.
        for (BarPatron p : new BarPatron[]{a, b}) {
            if (p.isPassenger()) p.stopRiding();
            p.wander = null;
            p.setState(State.FIGHTING);
            p.fightTicks = 140 + p.random.nextInt(80);
            p.hitCooldown = 20;
        }
        a.partner = b.getUUID();
        b.partner = a.getUUID();
        a.say(pick(a.random, "You spilled my drink!", "What'd you just say?!", "That's MY seat, pal!", "You looking at me?"));
        b.say(pick(b.random, "Oh, it's on!", "Say that again!", "Come at me!", "You wanna go?!"));
    }

    /**
     * A robber partner is handled by defend. Otherwise the fight ends when the partner is missing
     * or no longer fighting, or fightTicks runs out. Closer than 2.2 blocks the patron swings
     * every 14 to 29 ticks; 35% miss, and a hit deals 1 damage only while the foe is above 8
     * health.
     */
    private void fight() {
        Entity other = partner != null && level() instanceof ServerLevel server ? server.getEntity(partner) : null;
        if (other instanceof BarPatron thief && thief.robber) { defend(thief); return; }
        if (!(other instanceof BarPatron foe) || foe.state() != State.FIGHTING || --fightTicks <= 0) {
            endFight(other instanceof BarPatron f ? f : null);
            return;
        }
        getLookControl().setLookAt(foe, 30, 30);
        if (distanceToSqr(foe) > 2.2 * 2.2) {
            getNavigation().moveTo(foe, 1.1);
            return;
        }
        getNavigation().stop();
        if (hitCooldown <= 0) {
            hitCooldown = 14 + random.nextInt(16);
            swing(InteractionHand.MAIN_HAND);
            if (random.nextFloat() < 0.35f) {
                // a miss
                level().playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.NEUTRAL, 0.8f, 0.9f);
                return;
            }
            if (foe.getHealth() > 8) foe.hurt(damageSources().mobAttack(this), 1);  // nobody gets dropped
            foe.knockback(0.35, getX() - foe.getX(), getZ() - foe.getZ());
            level().playSound(null, foe.blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.NEUTRAL, 0.8f, 0.9f);
            if (random.nextInt(4) == 0) say(pick(random, "Take that!", "Hold still!", "*hic* POW!", "My mother hits harder!"));
        }
    }

    /**
     * Both are healed. If the foe is still fighting, a coin flip picks a loser who leaves with its
     * group while the winner calms down; otherwise this patron just calms down.
     */
    private void endFight(@Nullable BarPatron foe) {
        partner = null;
        setHealth(getMaxHealth());
        if (foe != null && foe.state() == State.FIGHTING) {
            foe.partner = null;
            foe.setHealth(foe.getMaxHealth());
            BarPatron loser = random.nextBoolean() ? this : foe;
            BarPatron winner = loser == this ? foe : this;
            loser.say(pick(random, "I'm outta here!", "This bar stinks anyway!", "You'll hear from my lawyer!"));
            loser.leaveWithGroup(loser.register());
            winner.calmDown(pick(random, "Sorry about that, folks.", "...where was I?", "Bartender, another!"));
        } else {
            calmDown("...where was I?");
        }
    }

    /**
     * Going back to TO_SEAT makes the patron find its place again; with nothing left to drink the
     * linger is zeroed, so decide() comes next.
     */
    private void calmDown(String line) {
        say(line);
        if (sipsLeft <= 0 || getMainHandItem().isEmpty()) lingerTicks = 0; // nothing left to drink: decide soon
        setState(State.TO_SEAT);
    }

    // Getting hit by a player sends a patron and their group home, and hurts the bar's reputation.

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // For robbers, a player hit counts twice toward the six that drive them off. For others, a
        // player hit outside a fight or exit costs the register 3 reputation and sends the patron
        // and its group home, mates remarking on it 20 ticks later.
        boolean hurt = super.hurt(source, amount);
        if (robber) {   // hitting a robber helps drive him off
            if (hurt && !level().isClientSide && source.getEntity() instanceof Player) {
                robBeaten += 2;
                say(pick(random, "Argh!", "Ow! Not the face!", "Get off me!"));
            }
            return hurt;
        }
        if (hurt && !level().isClientSide && source.getEntity() instanceof Player
                && state() != State.FIGHTING && state() != State.LEAVING) {
            angry = true;
            if (register() != null) register().hurtReputation(3);
            say(pick(random, "Ow! What was that for?!", "Hey! Watch it!", "I'm leaving, you psycho!"));
            for (BarPatron mate : mates()) if (mate.state() != State.LEAVING
                    && mate.state() != State.FIGHTING) mate.sayLater("Whoa, let's go.", 20);
            leaveWithGroup(register());
        }
        return hurt;
    }

    /**
     * Sent out by the bartender: drunk or fighting patrons go quietly, while a sober one leaves
     * angry and costs 2 reputation.
     */
    public void showOut() {
        CashRegisterEntity r = register();
        if (drunk() >= 4.5f || state() == State.FIGHTING) {
            say(pick(random, "Fine, fine... *hic* I'm going.", "I wasn't THAT drunk...", "You're no fun."));
        } else {
            say(pick(random, "What? I didn't do anything!", "Wow. Okay.", "I'm never coming back here."));
            angry = true;
            if (r != null) r.hurtReputation(2);
        }
        if (talk != null) endTalk();
        leave(r);
    }

    // Leaving: drop the seat, walk out through the door, then despawn.

    public void leave(@Nullable CashRegisterEntity r) {
        // Drops the ashtray, ride, seat, spot and mingling claims, restarts the exit route from
        // its first leg, and clears the hand unless it holds a cigar.
        if (ashtray != null) { takeFromAshtray(); releaseAshtray(); }
        if (isPassenger()) stopRiding();
        if (r != null) r.releaseSeat(this);
        seat = null;
        spot = null;
        wander = null;
        leg = 0;
        legTicks = 0; bestDistance = Double.MAX_VALUE;
        setItemInHand(InteractionHand.MAIN_HAND,
                getMainHandItem().getItem() instanceof CigarItem ? getMainHandItem() : ItemStack.EMPTY);
        entityData.set(CROUCH, false);
        setState(State.LEAVING);
    }

    /** Leave, taking along mates who aren't fighting or still drinking. */
    private void leaveWithGroup(@Nullable CashRegisterEntity r) {
        leave(r);
        for (BarPatron mate : mates()) {
            State s = mate.state();
            if (s == State.LEAVING || s == State.FIGHTING) continue;
            if (s == State.ENJOYING && mate.sipsLeft > 0) continue;
            mate.sayLater(pick(random, "Wait up!", "Yeah, I'm beat too.", "Night, everyone!"),
                    20 + random.nextInt(30));
            mate.leave(r);
        }
    }

    /**
     * Walks inside, outside, then far, opening the door when near it and closing it after passing
     * the outside point; reaching the end of the route, or a missing far point, closes the door
     * and removes the patron.
     */
    private void leaving() {
        BlockPos[] route = {inside, outside, far};
        if (route[0] == null || route[1] == null) {
            // With no door route, the patron heads for a point 8 blocks off diagonally from where
            // it set off, kept as the walk-off point, and is removed on arrival or after 400 ticks.
            if (far == null) far = blockPosition().offset(8, 0, 8);
            if (++legTicks > 400 || walkTo(far, 2.0)) gone();
            return;
        }
        if (leg >= route.length || route[leg] == null) {
            closeDoor();
            gone();
            return;
        }
        if (near(door, 2.5)) openDoor();
        if (followLeg(route[leg], 1.1)) {
            if (leg == 1) closeDoor();
            leg++;
        }
    }

    /**
     * The register remembers the patron as a possible regular only when it is not angry and either
     * finished a drink or reached rapport 3; either way it forgets the patron before discarding.
     */
    private void gone() {
        CashRegisterEntity r = register();
        if (r != null && !angry && (visits > 0 || rapport >= 3)) r.remember(this);
        if (r != null) r.forget(this);
        discard();
    }

    // Steering: vanilla pathing, with a floor-route fallback and stall recovery.

    private boolean near(BlockPos p, double reach) {
        // A null position is never near.
        return p != null && distanceToSqr(Vec3.atBottomCenterOf(p)) <= reach * reach;
    }

    /**
     * Pace 1.1, drunk and jogging out gives 1.1 × 0.85 × 1.35 ≈ 1.26.
     */
    private double speedNow() {
        return pace * (drunk() >= 4.5f ? 0.85 : 1.0)
                * (state() == State.LEAVING && jogger ? 1.35 : 1.0);
    }

    /** True once when the current destination can't be reached. */
    private boolean failed() {
        // Reading the flag clears it, so only one caller sees each failure.
        boolean f = navFailed;
        navFailed = false;
        return f;
    }

    /**
     * True once within reach, or for a null target, and navigation stops. A new target resets
     * progress, asks vanilla pathing first, and switches to the floor route at once if no complete
     * path exists. Without getting 0.2 squared blocks closer: at 30 ticks the grid or a repath, at
     * 50 a sideways nudge, at 60 a repath, at 75 a jump, at 100 the failure flag and a fresh
     * count.
     */
    private boolean walkTo(@Nullable BlockPos target, double reach) {
        if (target == null) return true;
        Vec3 c = Vec3.atBottomCenterOf(target);
        double d = distanceToSqr(c);
        if (d <= reach * reach) {
            getNavigation().stop();
            navTarget = null; navTicks = 0;
            return true;
        }
        // Walking anywhere means getting off the seat first.
        if (isPassenger()) stopRiding();

        if (!target.equals(navTarget)) {
            navTarget = target; navBest = d; navTicks = 0; navTotal = 0; navPath = null; navFailed = false;
            gridMode = false; gridTried = false; gridReplans = 0; gridRoute.clear();
            repath(c);
            Path first = getNavigation().getPath();
            // no full vanilla path: use the floor route right away
            if (first == null || !first.canReach()) startGrid(target);
        } else if (!gridMode && getNavigation().isDone()) repath(c);

        if (gridMode) gridWalk(target, c);
        navTotal++;
        // A vanilla path still advancing node by node counts as progress even when straight-line
        // distance doesn't shrink, but only during the first 900 ticks on a target.
        if (tickCount % 10 == 0) {
            Path path = getNavigation().getPath();
            // a path that's still advancing isn't a stall
            if (path != null && path == navPath && path.getNextNodeIndex() > navNode && path.canReach()
                    && navTotal < 900) navTicks = 0;
            navPath = path;
            navNode = path == null ? 0 : path.getNextNodeIndex();
        }
        if (d < navBest - 0.2) { navBest = d; navTicks = 0; }
        else {
            navTicks++;
            if (navTicks == 30) {
                if (!gridMode && !gridTried) startGrid(target);
                else if (gridMode) startGrid(target);
                else repath(c);
            }
            if (navTicks == 50) {
                // nudge sideways to get unstuck
                getNavigation().stop();
                getMoveControl().setWantedPosition(getX() + random.nextGaussian() * 0.6, getY(),
                        getZ() + random.nextGaussian() * 0.6, speedNow() * 0.8);
            }
            if (navTicks == 60 && !gridMode) repath(c);
            if (navTicks == 75) getJumpControl().jump();
            if (navTicks >= 100) { navFailed = true; navTicks = 0; navBest = d; }
        }
        return false;
    }

    /** Fallback when vanilla pathing stalls: follow a route computed over the
     *  floor blocks, avoiding the area behind the counter and seats. */
    private void startGrid(BlockPos target) {
        gridTried = true;
        CashRegisterEntity r = register();
        BlockPos start = blockPosition();
        // Floor is looked up at the feet, then one block down; with neither, the grid is not
        // started, though it counts as tried.
        if (Double.isNaN(BarWorker.floorAt(level(), start))) {
            // no floor here: try one block lower
            BlockPos below = start.below();
            if (Double.isNaN(BarWorker.floorAt(level(), below))) return;
            start = below;
        }
        // Walkable cells exclude anything behind the counter and cells above a seat block or a
        // register seat; without a register every cell passes.
        List<BlockPos> route = FloorRoutes.route(level(), start, target,
                q -> r == null || !r.behindCounter(q)
                        && !(level().getBlockState(q.below()).getBlock() instanceof SeatBlock)
                        && !r.seats.contains(q.below()),
                4000);
        if (route == null || route.isEmpty()) { gridMode = false; return; }
        getNavigation().stop();
        gridRoute.clear();
        gridRoute.addAll(route);
        gridMode = true;
        navTicks = 0; navFailed = false; // the floor route takes over from a refused vanilla path
    }

    /**
     * Pops each route node reached (within 0.35 horizontally and 1.3 vertically) and steers at the
     * next. Running out of nodes while more than 1.5 blocks from the target replans up to three
     * times, after which the grid is dropped and vanilla pathing resumes.
     */
    private void gridWalk(BlockPos target, Vec3 c) {
        BlockPos next = gridRoute.peek();
        while (next != null) {
            double dx = next.getX() + 0.5 - getX(), dz = next.getZ() + 0.5 - getZ();
            if (dx * dx + dz * dz < 0.35 * 0.35 && Math.abs(next.getY() - getY()) < 1.3) {
                gridRoute.poll();
                next = gridRoute.peek();
                navTicks = 0;             // each node reached is progress
            } else break;
        }
        if (next == null && distanceToSqr(c.x, getY(), c.z) > 1.5 * 1.5) {
            if (++gridReplans > 3) { gridMode = false; gridReplans = 0; }
            else startGrid(target);
            return;
        }
        Vec3 aim = next == null ? c : Vec3.atBottomCenterOf(next);
        getMoveControl().setWantedPosition(aim.x, aim.y, aim.z, speedNow());
    }

    /**
     * A refused path stops navigation and raises navFailed at once, so failed() reports it to the
     * caller on its next check.
     */
    private void repath(Vec3 c) {
        getNavigation().moveTo(c.x, c.y, c.z, speedNow());
        // refuse a path that cuts behind the counter when neither end is there
        CashRegisterEntity r = register();
        Path path = getNavigation().getPath();
        if (r != null && path != null && navTarget != null && !r.behindCounter(navTarget)
                && !r.behindCounter(blockPosition())) {
            for (int i = path.getNextNodeIndex(); i < path.getNodeCount(); i++) {
                if (r.behindCounter(path.getNode(i).asBlockPos())) { getNavigation().stop(); navFailed = true; return; }
            }
        }
    }

    /**
     * Close to an open door, pathing is bypassed and the patron steers straight at the leg point
     * so the doorway doesn't stall it; otherwise walkTo is used. 120 ticks without getting 0.25
     * squared blocks closer teleports the patron onto the point and counts the leg as done.
     */
    private boolean followLeg(BlockPos target, double reach) {
        if (door != null && near(door, 3.0)
                && level().getBlockState(door).getBlock() instanceof DoorBlock
                && level().getBlockState(door).getValue(DoorBlock.OPEN)) {
            Vec3 c = Vec3.atBottomCenterOf(target);
            if (distanceToSqr(c) <= reach * reach) {
                getNavigation().stop();
                legTicks = 0; bestDistance = Double.MAX_VALUE;
                return true;
            }
            getNavigation().stop();
            getMoveControl().setWantedPosition(c.x, c.y, c.z, speedNow());
        } else if (walkTo(target, reach)) {
            legTicks = 0; bestDistance = Double.MAX_VALUE;
            return true;
        }
        double d = distanceToSqr(Vec3.atBottomCenterOf(target));
        if (d < bestDistance - 0.25) { bestDistance = d; legTicks = 0; }
        else if (++legTicks > 120) {
            moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, getYRot(), getXRot());
            getNavigation().stop();
            legTicks = 0; bestDistance = Double.MAX_VALUE;
            return true;
        }
        return false;
    }

    /**
     * Marks openedDoor even when the door was already open, which lets this patron close it later.
     */
    private void openDoor() {
        if (door == null) return;
        BlockState state = level().getBlockState(door);
        if (state.getBlock() instanceof DoorBlock block) {
            if (!state.getValue(DoorBlock.OPEN)) block.setOpen(this, level(), state, door, true);
            openedDoor = true;
        }
    }

    /**
     * Closes only a door this patron opened, and only when no other patron within 4 blocks (1
     * vertically) is arriving or leaving.
     */
    private void closeDoor() {
        if (door == null || !openedDoor) return;
        openedDoor = false;
        BlockState state = level().getBlockState(door);
        // close only when nobody else is still arriving or leaving through it
        boolean another = !level().getEntitiesOfClass(BarPatron.class,
                new AABB(door).inflate(4, 1, 4), p -> p != this
                        && (p.state() == State.ARRIVING || p.state() == State.LEAVING)).isEmpty();
        if (state.getBlock() instanceof DoorBlock block && state.getValue(DoorBlock.OPEN) && !another) {
            block.setOpen(this, level(), state, door, false);
        }
    }

    // Interaction: hand over the order, or open the order or dialogue menu.

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A right-click first tries to hand over a matching item. Robbers and patrons arriving,
        // leaving or fighting only answer with a line. Waiting patrons open the order menu unless
        // the player sneaks; otherwise the player starts a menu dialogue, one bartender at a time,
        // and the patron speaks the opening node.
        if (!level().isClientSide && order() >= 0 && handOver(player, player.getItemInHand(hand))) {
            return InteractionResult.SUCCESS;
        }
        if (!level().isClientSide) look(player.getEyePosition(), 60);
        State s = state();
        if (s == State.ROBBING) {
            if (!level().isClientSide) say(pick(random, "Back off!", "Hands where I can see them!", "Don't try anything!"));
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (s == State.ARRIVING || s == State.LEAVING || s == State.FIGHTING) {
            if (!level().isClientSide) say(pick(random, "Not now!", "Hang on a sec.", "Can't talk!"));
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if ((s == State.WAITING || s == State.AWAIT_SHOT) && !player.isShiftKeyDown()) {
            if (!level().isClientSide && player instanceof ServerPlayer sp) {
                CashRegisterEntity r = register();
                // Makes sure there is an order to show, and speaks it if not yet announced.
                if (order() < 0 && r != null) chooseOrder(r);
                if (!announced) { announced = true; say(orderLine()); }
                sp.openMenu(new SimpleMenuProvider(
                        (id, inventory, p) -> new PatronMenu(id, inventory, this),
                        Component.literal(regular ? "Customer \u00b7 regular" : "Customer")),
                        (RegistryFriendlyByteBuf buf) -> buf.writeVarInt(getId()));
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (!level().isClientSide && player instanceof ServerPlayer sp) {
            // one bartender at a time
            if (dialogueWith != null && !dialogueWith.equals(player.getUUID())) {
                say("One at a time!");
                return InteractionResult.CONSUME;
            }
            int node = openingNode(player);
            startDialogue(player);
            say(BarDialogue.fill(BarDialogue.get(node).line(), drinkName(), mood().other(), player.getName().getString()));
            sp.openMenu(new SimpleMenuProvider(
                    (id, inventory, p) -> new DialogueMenu(id, inventory, this, node),
                    Component.literal("Conversation")),
                    (RegistryFriendlyByteBuf buf) -> {
                        buf.writeVarInt(getId());
                        buf.writeVarInt(node);
                    });
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Exactly 28 ticks after a sip stamp, a held cigar puffs five smoke particles 0.3 blocks in
     * front of the head; 0.017453292 converts degrees to radians.
     */
    private void clientEffects() {
        ItemStack held = getMainHandItem();
        if (held.getItem() instanceof CigarItem) {
            float yaw = yHeadRot * 0.017453292F;
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            if ((int) (level().getGameTime() - entityData.get(SIP)) == 28) {
                for (int i = 0; i < 5; i++)
                    level().addParticle(Dratavia.CIGAR_SMOKE.get(),
                            getX() + fx * 0.3, getEyeY() - 0.12, getZ() + fz * 0.3,
                            fx * 0.03 + random.nextGaussian() * 0.006, 0.015,
                            fz * 0.03 + random.nextGaussian() * 0.006);
            }
        }
    }

    @Override
    public void die(DamageSource source) {
        // The register forgets the patron on death as well, as gone() does for one who walks out.
        super.die(source);
        if (level() instanceof ServerLevel s)
            s.sendParticles(ParticleTypes.POOF, getX(), getY() + 1, getZ(), 8, 0.3, 0.5, 0.3, 0.02);
        CashRegisterEntity r = register();
        if (r != null) r.forget(this);
    }

    // Persistence.

    private static void put(CompoundTag tag, String key, @Nullable BlockPos pos) {
        // Absent positions are not written, and get() reads a missing key back as null.
        if (pos != null) tag.putLong(key, pos.asLong());
    }

    @Nullable private static BlockPos get(CompoundTag tag, String key) {
        return tag.contains(key) ? BlockPos.of(tag.getLong(key)) : null;
    }

    /**
     * Positions are stored as packed longs and the state by name.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        put(tag, "Register", register);
        put(tag, "Door", door);
        put(tag, "Inside", inside);
        put(tag, "Outside", outside);
        put(tag, "Far", far);
        put(tag, "Seat", seat);
        put(tag, "Spot", spot);
        tag.putUUID("Group", group);
        tag.putInt("Skin", skin());
        tag.putString("State", state().name());
        tag.putInt("Order", order());
        tag.putBoolean("Shot", wantsShot());
        tag.putFloat("Drunk", drunk());
        tag.putFloat("Limit", limit);
        tag.putInt("Visits", visits);
        tag.putInt("MaxVisits", maxVisits);
        tag.putInt("SipsLeft", sipsLeft);
        tag.putInt("Patience", patience);
        tag.putInt("Linger", lingerTicks);
        tag.putInt("Leg", leg);
        tag.putDouble("Pace", pace);
        tag.putBoolean("Jogger", jogger);
        tag.putLong("WaitingSince", waitingSince);
        tag.putBoolean("OrderedHere", orderedHere);
        tag.putInt("Rapport", rapport);
        tag.putBoolean("Stander", stander);
        tag.putBoolean("Regular", regular);
        tag.putInt("Favourite", favourite);
        tag.putBoolean("Angry", angry);
        tag.putBoolean("Usual", usual);
        tag.putInt("OwnSmoke", ownSmoke);
        tag.putBoolean("SmokedOwn", smokedOwn);
        tag.putBoolean("Robber", robber);
        tag.putInt("RobPhase", robPhase);
        tag.putInt("RobBeaten", robBeaten);
    }

    /**
     * A robber's skin is rebuilt from ROBBER_SKIN and the saved 0x400000 bit, while other skins
     * pass through Medieval.keep. An unknown state name loads as WAITING, and an order that no
     * longer names a product is cleared.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        register = get(tag, "Register");
        door = get(tag, "Door");
        inside = get(tag, "Inside");
        outside = get(tag, "Outside");
        far = get(tag, "Far");
        seat = get(tag, "Seat");
        spot = get(tag, "Spot");
        if (tag.hasUUID("Group")) group = tag.getUUID("Group");
        entityData.set(SKIN, tag.getBoolean("Robber") ? ROBBER_SKIN | tag.getInt("Skin") & 0x400000
                : Medieval.keep(tag.getInt("Skin"), SKINS));
        State state;
        try { state = State.valueOf(tag.getString("State")); } catch (IllegalArgumentException ex) { state = State.WAITING; }
        if (state == State.FIGHTING || state == State.ENJOYING) state = State.TO_SEAT; // settle back in after loading
        entityData.set(STATE, state.ordinal());
        entityData.set(ORDER, BarProducts.get(tag.getInt("Order")) == null ? -1 : tag.getInt("Order"));
        entityData.set(SHOT, tag.getBoolean("Shot"));
        setDrunk(tag.getFloat("Drunk"));
        // Missing keys fall back to a fresh patron's defaults: limit 6, three visits, base
        // patience, pace 1.
        limit = tag.contains("Limit") ? tag.getFloat("Limit") : 6;
        visits = tag.getInt("Visits");
        maxVisits = tag.contains("MaxVisits") ? tag.getInt("MaxVisits") : 3;
        sipsLeft = tag.getInt("SipsLeft");
        patience = tag.contains("Patience") ? tag.getInt("Patience") : PATIENCE;
        lingerTicks = tag.getInt("Linger");
        leg = tag.getInt("Leg");
        pace = tag.contains("Pace") ? tag.getDouble("Pace") : 1.0;
        jogger = tag.getBoolean("Jogger");
        waitingSince = tag.getLong("WaitingSince");
        orderedHere = tag.getBoolean("OrderedHere");
        rapport = tag.getInt("Rapport");
        // The stander flag is not read back, so a reloaded patron may claim seats again.
        stander = false;
        regular = tag.getBoolean("Regular");
        favourite = tag.contains("Favourite") ? tag.getInt("Favourite") : -1;
        angry = tag.getBoolean("Angry");
        usual = tag.getBoolean("Usual");
        ownSmoke = tag.getInt("OwnSmoke");
        smokedOwn = tag.getBoolean("SmokedOwn");
        robber = tag.getBoolean("Robber");
        robPhase = tag.getInt("RobPhase");
        robBeaten = tag.getInt("RobBeaten");
        if (robber) entityData.set(SKIN, ROBBER_SKIN | skin() & 0x400000);
    }

    /**
     * sipTimer 1 makes the next enjoy tick take a sip straight away.
     */
    public void setSipsLeft(int sips) { sipsLeft = sips; sipTimer = 1; }
    public int sipsLeft() { return sipsLeft; }
    /**
     * Ends lingering so decide() runs as soon as the patron is idle, with again deciding whether
     * they order another, and puts off mingling for 6000 ticks.
     */
    public void endLinger(boolean again) { lingerTicks = 0; stay = again; mingleCooldown = 6000; }
    /** Let them start chatting right away. */
    public void chatNow() { chatCooldown = 0; socialCooldown = 0; }
    public boolean talking() { return talk != null; }
    /**
     * Adopting another patron's group id makes them mates from now on.
     */
    public void joinGroup(BarPatron other) { group = other.group; }
    public void goHome() { leaveWithGroup(register()); }

    public boolean behindTheBar() {
        CashRegisterEntity r = register();
        return r != null && r.behindCounter(blockPosition());
    }

    /** Count the current order as placed here. */
    public void markOrdered() { orderedHere = true; }

    /** Accept a drink brought by a worker. */
    public boolean serveFromWorker(ItemStack drink) {
        // Refused outside WAITING and AWAIT_SHOT; the drink goes through receive with no
        // bartender, so no tip follows.
        CashRegisterEntity r = register();
        if (r == null || product() == null) return false;
        if (state() != State.WAITING && state() != State.AWAIT_SHOT) return false;
        receive(r, drink, null);
        return true;
    }

    public int rapport() { return rapport; }

    public int closingTicks() { return closingTicks; }

    /**
     * One-line summary of the walking state.
     */
    public String navDebug() {
        return "grid=" + gridMode + " route=" + gridRoute.size() + " next=" + gridRoute.peek()
                + " tried=" + gridTried + " navTicks=" + navTicks
                + " target=" + navTarget + " navDone=" + getNavigation().isDone()
                + " approach=" + seatApproach + " avoid=" + avoid.size();
    }

    // ── dialogue ──────────────────────────────────────────────────────
    private String drinkName() { BarProducts.Product p = product(); return p == null ? "drink" : p.name().getString(); }
    /**
     * Picks the first dialogue node: cold at rapport -2 or lower, drunk past 4.5, slow when served
     * after a long wait and still drinking. Non-regulars below rapport 3 get leaving when done, or
     * a topic drawn from BarDialogue.TOPICS plus situational extras; everyone else gets the
     * regular opening.
     */
    public int openingNode(Player bartender) {
        if (rapport <= -2) return BarDialogue.index("cold");
        if (drunk() >= 4.5f) return BarDialogue.index("drunk");
        if (state() == State.ENJOYING && waitedLast > 2000 && sipsLeft > 0)
            return BarDialogue.index("slow");
        // strangers and acquaintances: pick a topic from what's going on around them
        if (!regular && rapport < 3) {
            if (state() == State.ENJOYING && sipsLeft <= 0 && getMainHandItem().isEmpty() && ashtray == null)
                return BarDialogue.index("leaving");
            List<String> options = new ArrayList<>(BarDialogue.TOPICS);
            // Rain adds weather twice, doubling its weight in the draw.
            if (level().isRaining()) { options.add("weather"); options.add("weather"); }
            boolean smoking = getMainHandItem().getItem() instanceof CigarItem || ashtray != null;
            if (smoking) options.add("smoke");
            else if (!getMainHandItem().isEmpty()) { options.add("drink"); options.add("complain"); }
            else options.add("recommend");
            if (mood().other() != null) options.add("gossip");
            if (!dancing()) options.add("music");
            if (level().isNight()) options.add("late");
            // don't open with the same topic twice running
            if (options.size() > 1) options.remove(lastTopic);
            String pick = options.get(random.nextInt(options.size()));
            lastTopic = pick;
            return BarDialogue.index(pick);
        }
        return BarDialogue.index("regular");
    }

    /**
     * Freezes the patron for this player: a running conversation ends and navigation stops, and
     * customServerAiStep keeps it still until the player is gone or 10 blocks away.
     */
    public void startDialogue(Player bartender) {
        dialogueWith = bartender.getUUID();
        if (talk != null) endTalk();
        getNavigation().stop();
    }
    /**
     * Only the player holding the dialogue can end it.
     */
    public void endDialogue(Player bartender) { if (bartender.getUUID().equals(dialogueWith)) dialogueWith = null; }

    /** Apply the chosen option, speak the next line, and return the next node's
     *  id (-1 = conversation over). Choice 90 means the bartender said nothing. */
    public int answer(Player bartender, BarDialogue.Node node, int choice) {
        // An ended node or an out-of-range choice returns -1 without speaking. A chosen option
        // applies its effects first, and a missing next ends the talk. Otherwise the next line is
        // spoken facing the bartender, with a laugh or nod on an end node.
        if (node.end()) return -1;
        BarDialogue.Node next;
        if (choice == 90) {
            next = BarDialogue.get(BarDialogue.index("silence"));
        } else if (choice < 0 || choice >= node.options().size()) return -1;
        else {
            BarDialogue.Option o = node.options().get(choice);
            consequences(bartender, o.effect());
            // no "next" = that branch ends the conversation
            if (o.next() == null) return -1;
            next = BarDialogue.get(BarDialogue.index(o.next()));
        }
        say(BarDialogue.fill(next.line(), drinkName(), mood().other(), bartender.getName().getString()));
        look(bartender.getEyePosition(), 40);
        if (next.end()) this.emote(next.line().contains("!") ? BarTalk.Emote.LAUGH : BarTalk.Emote.NOD);
        return BarDialogue.index(next.id());
    }

    /**
     * Effects are comma-separated tokens. RAPPORT, TIP and REP carry a signed number right after
     * the name, as in RAPPORT-1 or TIP5. Rapport stays within -5..10, and a rise of 2 or more, or
     * any drop, tells the player it will be remembered. REP's number goes to hurtReputation with
     * its sign flipped, and unknown tokens do nothing.
     */
    private void consequences(Player bartender, String effects) {
        CashRegisterEntity r = register();
        for (String e : effects.split(",")) {
            e = e.trim();
            if (e.isEmpty()) continue;
            if (e.startsWith("RAPPORT")) {
                int n = Integer.parseInt(e.substring(7));
                rapport = Math.max(-5, Math.min(10, rapport + n));
                if (n >= 2 || n < 0)
                    bartender.displayClientMessage(Component.literal("They'll remember that.")
                            .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY), true);
                continue;
            }
            if (e.startsWith("TIP")) { if (r != null) tip(r, Integer.parseInt(e.substring(3))); continue; }
            if (e.startsWith("REP")) { if (r != null) r.hurtReputation(-Integer.parseInt(e.substring(3))); continue; }
            switch (e) {
                // refund the last drink, or comp the next one
                case "FREE" -> {
                    if (r != null && lastPrice > 0) {
                        r.refund(lastPrice);
                        bartender.displayClientMessage(Component.literal("On the house (-$" + lastPrice + ")"), true);
                        lastPrice = 0;
                    } else freeNext = true;
                }
                // order another round soon
                case "ORDER" -> { stay = true; lingerTicks = Math.min(lingerTicks, 40); }
                // the next order is their usual
                case "USUAL" -> {
                    stay = true;
                    forceUsual = true;
                    if (favourite < 0) favourite = order();
                    lingerTicks = Math.min(lingerTicks, 40);
                }
                // CALM lowers the limit to the current drunkenness, so the next decide() sends
                // them home, and caps the linger at 200 ticks.
                case "CALM" -> { limit = Math.min(limit, drunk()); stay = false; lingerTicks = Math.min(lingerTicks, 200); }
                // WATER takes two off, floored at 0 by setDrunk.
                case "WATER" -> setDrunk(drunk() - 2);
                // STAY adds a minute of lingering and one more visit.
                case "STAY" -> { stay = true; lingerTicks += 1200; maxVisits++; }
                // PATIENCE never lowers patience; it only tops it up to the base.
                case "PATIENCE" -> patience = Math.max(patience, PATIENCE);
                case "LEAVE_HAPPY" -> { if (talk != null) endTalk(); leave(r); }
                case "LEAVE_ANGRY" -> { angry = true; if (talk != null) endTalk(); leave(r); }
            }
        }
    }

    public int visits() { return visits; }

    public void setStander(boolean stander) { this.stander = stander; }

    public void setVisits(int n) { visits = n; }

    /**
     * With patience 1, the next waiting or shot tick drops it to 0 and the patron walks out.
     */
    public void losePatience() { patience = 1; }
}
