// Stand-in for Minecraft's Mob: only the members dratavia calls. Goals, navigation and the move,
// look and jump controls run each server tick.
package net.minecraft.world.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
    private final float[] handDropChances = {0.085F, 0.085F};
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this);
        lookControl = new LookControl(this);
        jumpControl = new JumpControl();
        navigation = createNavigation(level);
        if (!level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData data) {
        // Returns the data untouched; Minecraft's version also picks a random main arm and adds a
        // random follow-range modifier.
        return data;
    }

    // The stand-in neither despawns mobs, nor lets them pick up loot, nor drops their equipment;
    // these settings are only kept.
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    public void setDropChance(EquipmentSlot slot, float chance) {
        // Armour drop chances are dropped silently here, while Minecraft keeps one for each armour
        // slot.
        if (!slot.isArmor()) handDropChances[slot.getIndex()] = chance;
    }

    public boolean removeWhenFarAway(double distance) { return true; }
    protected boolean shouldDespawnInPeaceful() { return false; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return (slot.isArmor() ? armorItems : handItems).get(slot.getIndex());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        (slot.isArmor() ? armorItems : handItems).set(slot.getIndex(), stack);
    }

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    /** A player's click: the mob's own reaction. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    protected void serverAiStep() {
        // There is no target selector and no jump control tick here, unlike Minecraft's server
        // step.
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep() {}
}
