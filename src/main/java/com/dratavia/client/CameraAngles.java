/*
 * Mutable camera pitch and roll, both 0 until set, paired with a partial tick fixed at
 * construction.
 */
package com.dratavia.client;

public final class CameraAngles {
    private float pitch;
    private float roll;
    private final float partial;

    public CameraAngles(float partial) {
        this.partial = partial;
    }

    public float getPartialTick() {
        return partial;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    /**
     * The setters only store the value; they do not clamp or wrap it.
     */
    public void setPitch(float value) {
        pitch = value;
    }

    public void setRoll(float value) {
        roll = value;
    }
}
