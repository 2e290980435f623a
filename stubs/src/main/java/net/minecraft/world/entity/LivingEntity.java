// Stand-in for Minecraft's LivingEntity: only the members dratavia calls. Health, effects,
// attributes, hands and item use are real; movement is ground walking without collision.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    private int deathTime;
    private float health;
    private float speed;
    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributeSupplier = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED);
    }

    // Attributes

    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = attributeSupplier.createInstance(attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    // Health, hurt and death

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    /** Takes the damage off the health, on the server; at zero health the entity dies. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, there are no invulnerability ticks, armour or effect reductions,
        // knockback or damage events, so the full amount comes straight off the health.
        if (level().isClientSide || isDeadOrDying() || amount <= 0) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Called once when the health reaches zero; the body is removed 20 ticks later. */
    public void die(DamageSource source) {}

    // Effects

    public boolean addEffect(MobEffectInstance effect) {
        // The effect's attribute modifiers are never applied here, and no effect event is posted,
        // as Minecraft does when an effect is added.
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old == null) {
            activeEffects.put(effect.getEffect().value(), effect);
            return true;
        }
        return old.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    /**
     * As with adding, no attribute modifiers are taken off here, unlike Minecraft.
     */
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    // Hands and equipment

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    // Using an item: the use duration ticks down, then the item finishes and
    // LivingEntityUseItemEvent.Finish may change the result.

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        // NeoForge's LivingEntityUseItemEvent.Start is not posted here, so nothing can cancel or
        // lengthen the use.
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(usedHand), useItem)) {
            stopUsingItem();
            return;
        }
        useItem = getItemInHand(usedHand);
        // No LivingEntityUseItemEvent.Tick is posted each tick here, unlike NeoForge.
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide) completeUsingItem();
    }

    protected void completeUsingItem() {
        ItemStack used = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used, useItemRemaining, result);
        NeoForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != useItem) setItemInHand(usedHand, result);
        stopUsingItem();
    }

    // Rotation and movement

    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }

    public void setSpeed(float speed) { this.speed = speed; }
    public void setXxa(float xxa) { this.xxa = xxa; }
    public void setZza(float zza) { this.zza = zza; }

    public boolean isSleeping() { return false; }   // the stand-in has no beds

    /** The arm swing is only drawn; the stand-in keeps no trace of it. */
    public void swing(InteractionHand hand) {}

    /** Pushed away from (x, z): half the old delta less the push (no upward hop without gravity). */
    public void knockback(double strength, double x, double z) {
        if (strength <= 0 || x * x + z * z < 1.0E-5) return;
        Vec3 old = getDeltaMovement(), push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2 - push.x, old.y, old.z / 2 - push.z);
    }

    /** The stand-in has no ray casts: anything in the same level within 128 blocks is in sight. */
    public boolean hasLineOfSight(Entity other) {
        return other.level() == level() && distanceToSqr(other) < 128 * 128;
    }

    protected void pushEntities() {}

    public boolean isPushable() { return isAlive(); }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (isDeadOrDying() && ++deathTime >= 20 && !level().isClientSide) remove(RemovalReason.KILLED);
        updatingUsingItem();
        if (!isRemoved()) aiStep();
    }

    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = 0;
            zza = 0;
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        if (!isPassenger()) travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {}

    /**
     * Ground walking: the input, turned by the yaw and scaled by the speed, is added to the delta,
     * the entity moves by the delta and ground friction (0.6 * 0.91) slows it. No gravity and no
     * collision, so the height stays.
     */
    public void travel(Vec3 input) {
        double length = input.lengthSqr();
        Vec3 push = length < 1.0E-7 ? Vec3.ZERO : (length > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * Mth.PI / 180.0F), cos = Mth.cos(getYRot() * Mth.PI / 180.0F);
        Vec3 delta = getDeltaMovement().add(push.x * cos - push.z * sin, 0, push.z * cos + push.x * sin);
        setPos(getX() + delta.x, getY(), getZ() + delta.z);
        setDeltaMovement(new Vec3(delta.x * 0.546, 0, delta.z * 0.546));
    }

    // Synched data and saving

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        // Only the health is saved; Minecraft also saves effects, attributes and other living
        // state.
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }
}
