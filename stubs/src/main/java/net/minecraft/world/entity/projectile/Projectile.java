// Stand-in for Minecraft's Projectile: a thrown entity that flies on its delta and hits blocks and creatures.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) { this.owner = owner; }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) (Mth.atan2(v.x, v.z) * 180 / Math.PI));
        setXRot((float) (Mth.atan2(v.y, v.horizontalDistance()) * 180 / Math.PI));
    }

    /** Aims along the shooter's view, with a pitch offset, and adds the shooter's own movement. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float pitchOffset, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.PI / 180) * Mth.cos(xRot * Mth.PI / 180);
        float y = -Mth.sin((xRot + pitchOffset) * Mth.PI / 180);
        float z = Mth.cos(yRot * Mth.PI / 180) * Mth.cos(xRot * Mth.PI / 180);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0 : m.y, m.z));
    }

    /** What the projectile strikes moving from here by the delta: a creature first, then a solid block. */
    protected HitResult findHit(Vec3 delta) {
        Vec3 to = position().add(delta);
        AABB path = getBoundingBox().expandTowards(delta.x, delta.y, delta.z).inflate(0.3);
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, path, e -> e != owner && e.isAlive()))
            return new EntityHitResult(e);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 4));
        for (int i = 1; i <= steps; i++) {
            Vec3 at = position().add(delta.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(at);
            if (level().getBlockState(pos).getCollisionShape(level(), pos).toAabbs().stream().anyMatch(b -> b.move(pos).contains(at)))
                return new BlockHitResult(at, Direction.getNearest(-delta.x, -delta.y, -delta.z), pos, false);
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
    }

    /**
     * Empty here, while the host's onHit passes an entity hit to onHitEntity and a block hit to
     * onHitBlock.
     */
    protected void onHit(HitResult result) {}
}
