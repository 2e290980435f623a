// Stand-in for Minecraft's Player: only the members dratavia calls. Inventory, abilities, food,
// menus and dropping are real; each tick is wrapped in PlayerTickEvent.Pre and Post.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    @Nullable public AbstractContainerMenu containerMenu;
    @Nullable private Pose forcedPose;
    protected int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    /**
     * Uses the instabuild ability, where the host checks the invulnerable ability instead.
     */
    public boolean canEat(boolean canAlwaysEat) { return getAbilities().instabuild || canAlwaysEat || foodData.needsFood(); }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        attackStrengthTicker++;
        super.tick();
        if (forcedPose != null) setPose(forcedPose);
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        inventory.tick();
        // A player walks at its movement speed (slowed or hastened by its modifiers).
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
    }

    /** A sneaking rider gets off its vehicle, where the vehicle lets it down. */
    @Override
    public void rideTick() {
        if (level().isClientSide || !isShiftKeyDown()) super.rideTick();
        else stopRiding();
    }

    // Hands and equipment come from the inventory.

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        return inventory.armor.get(slot.getIndex());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else inventory.armor.set(slot.getIndex(), stack);
    }

    /**
     * Always the right arm here, while the host reads the player's chosen main arm from synced
     * data.
     */
    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** Throws the stack from eye height into the level; null for an empty stack. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // The item starts with no motion, pickup delay or thrower. The host throws it forward with
        // a random spread and a pickup delay.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public void displayClientMessage(Component message, boolean actionBar) {}

    /**
     * Every part is shown in this stub, while the host reads the player's skin customisation
     * settings.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }

    /** The stand-in has no operators. */
    public boolean hasPermissions(int level) { return false; }

    /**
     * Always true here. The host allows it only to players who may build, or when the stack's
     * adventure-mode rules permit the block.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return true; }

    public void setForcedPose(@Nullable Pose pose) { forcedPose = pose; }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    // Menus: only a server player opens one.

    public OptionalInt openMenu(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    // A player's clicks on entities, as the host handles them.

    /** Right click on an entity: EntityInteract first, then the entity's own reaction. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // When the entity does not take the click, this stub stops there, while the host then
        // tries the held item on a living target.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target)).isCanceled())
            return InteractionResult.PASS;
        return target.interact(this, hand);
    }

    /** Left click on an entity: AttackEntityEvent first, then a hit for the attack damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        // A flat hit at attack damage. The host also scales it by attack strength and adds
        // enchantment damage, critical hits, sweeping and knockback.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        resetAttackStrengthTicker();
    }
}
