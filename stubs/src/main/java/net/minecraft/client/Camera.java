// Stand-in for Minecraft's Camera: where the view is and where it looks, taken from the entity
// the view follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        position = entity.getEyePosition();
        setRotation(entity.getYRot(), entity.getXRot());
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
}
