// Stand-in for Minecraft's MoveControl: only the members dratavia calls. A wanted position turns
// the mob toward it (at most 90 degrees a tick) and sets its walking speed for one tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        // Only the horizontal distance counts: the stand-in's walking keeps the height.
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        if (dx * dx + dz * dz < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
    }

    /** Turns from one angle toward another by at most max degrees, kept within 0..360. */
    protected float rotlerp(float from, float to, float max) {
        float turned = from + Mth.clamp(Mth.wrapDegrees(to - from), -max, max);
        if (turned < 0.0F) turned += 360.0F;
        else if (turned > 360.0F) turned -= 360.0F;
        return turned;
    }

    public enum Operation {
        WAIT, MOVE_TO
    }
}
