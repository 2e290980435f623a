// Stand-in for Minecraft's ThrowableProjectile: flies under gravity and drag until it hits something.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        setOwner(shooter);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 delta = getDeltaMovement();
        HitResult hit = findHit(delta);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            return;
        }
        setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
        // Drag is 0.99 even in water, where the host slows the projectile by 0.8 instead.
        setDeltaMovement(delta.scale(0.99).add(0, -0.03, 0));
    }
}
