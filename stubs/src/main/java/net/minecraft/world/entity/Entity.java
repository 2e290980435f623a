// Stand-in for Minecraft's Entity: position, rotation, movement, riding, removal, saving and synched data.
// Only the members dratavia and the stand-in call; movement applies the delta with no collision.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps position, box, rotation, vehicle, passengers, fire ticks and removal reason; setPos
 * rebuilds the block position and box from the current dimensions.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    private boolean onGround;
    public boolean noPhysics, hurtMarked;
    public int tickCount;
    public float fallDistance;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private int remainingFireTicks;
    private boolean invulnerable, shiftKeyDown, invisible;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        // Seeds from the level's random when there is one; Minecraft gives each entity an unseeded
        // RandomSource.create().
        this.random = level == null ? RandomSource.create() : RandomSource.create(level.random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Position and movement

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * Ignores partialTick; Minecraft interpolates the eye position from the previous tick.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public Vec3 getPosition(float partialTick) { return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ())); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        float w = dimensions.width() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + dimensions.height(), z + w);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    /**
     * Moves on any side and leaves passengers where they are; Minecraft moves only on a server
     * level and repositions passengers.
     */
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    /** Moves by the delta; the stand-in has no collision beyond what the mod checks itself. */
    public void move(MoverType type, Vec3 delta) { setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 delta) { deltaMovement = delta; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public float getYRot() { return yRot; }
    public void setYRot(float rot) { yRot = rot; }
    public float getXRot() { return xRot; }
    public void setXRot(float rot) { xRot = rot; }
    public float getYHeadRot() { return 0; }
    public void setYHeadRot(float rot) {}
    public void setYBodyRot(float rot) {}
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    /**
     * Ignores partialTick and the previous rotation, which Minecraft interpolates between.
     */
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getLookAngle() { return getViewVector(1); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * Mth.PI / 180, y = -yRot * Mth.PI / 180;
        float cy = Mth.cos(y), sy = Mth.sin(y), cx = Mth.cos(x), sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // Size and pose

    public AABB getBoundingBox() { return bb; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(pose);
        setPos(getX(), getY(), getZ());
    }

    // Ticking

    public void tick() { baseTick(); }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        // Only counts fire down; Minecraft's baseTick also deals fire damage and handles water,
        // lava and portals.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    /** A passenger's tick: it stays still and then sits where its vehicle puts it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    // Riding

    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle.getRootVehicle() == this || vehicle.isRemoved()) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    protected void addPassenger(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.removePassenger(this);
        if (this instanceof LivingEntity living) {
            Vec3 to = old.getDismountLocationForPassenger(living);
            moveTo(to.x, to.y, to.z);
        }
    }

    public void ejectPassengers() { for (Entity p : getPassengers()) p.stopRiding(); }

    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        Vec3 at = getPassengerRidingPosition(passenger);
        callback.accept(passenger, at.x, at.y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position.add(getPassengerAttachmentPoint(passenger, dimensions, 1));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height(), 0);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return new Vec3(getX(), getBoundingBox().maxY, getZ()); }

    public void onPassengerTurned(Entity passenger) {}

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // State flags

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isPushable() { return false; }

    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20)); }
    public void clearFire() { remainingFireTicks = 0; }

    /**
     * Returns true unless invulnerable and sets no hurtMarked; Minecraft's base Entity.hurt marks
     * the entity hurt and always returns false.
     */
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerable(); }
    public DamageSources damageSources() { return level.damageSources(); }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * Plays nothing; Minecraft plays the sound at the entity unless it is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}
    public void playSound(SoundEvent sound) {}

    // Names

    public Component getName() {
        return Component.translatable(BuiltInRegistries.ENTITY_TYPE.getKey(type).toLanguageKey("entity"));
    }

    public Component getDisplayName() { return getName(); }

    // Removal

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        // Dismounts for every reason and tells no level; Minecraft dismounts the entity itself
        // only for KILLED or DISCARDED and notifies the level.
        removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;

    }

    // Saving

    public boolean save(CompoundTag tag) {
        // Refuses any removed entity; Minecraft still saves an entity removed as
        // UNLOADED_TO_CHUNK.
        if (isRemoved() || isPassenger()) return false;
        tag.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes X, Y, Z, YRot and XRot keys and Fire as an int; Minecraft writes Pos, Motion and
        // Rotation lists and Fire as a short, so the tags differ.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        tag.putInt("Fire", remainingFireTicks);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("YRot"), tag.getFloat("XRot"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        readAdditionalSaveData(tag);
    }

    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) { return new ClientboundAddEntityPacket(this, entity); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }
}
