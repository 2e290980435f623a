/*
 * Carries one hand render call's hand, stack, pose stack, buffers, packed light and partial tick,
 * all fixed at construction. The cancelled flag is the only mutable part.
 */
package com.dratavia.client;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class HandRenderContext {
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_4587 pose;
    private final class_4597 buffers;
    private final int light;
    private final float partial;
    /**
     * Public with no getter, so readers check the field directly; it starts false until
     * setCanceled is called.
     */
    public boolean cancelled;

    public HandRenderContext(
            class_1268 hand, class_1799 stack, class_4587 pose, class_4597 buffers, int light, float partial) {
        this.hand = hand;
        this.stack = stack;
        this.pose = pose;
        this.buffers = buffers;
        this.light = light;
        this.partial = partial;
    }

    public class_1268 getHand() {
        return hand;
    }

    public class_1799 getItemStack() {
        return stack;
    }

    public class_4587 getPoseStack() {
        return pose;
    }

    public class_4597 getMultiBufferSource() {
        return buffers;
    }

    public int getPackedLight() {
        return light;
    }

    public float getPartialTick() {
        return partial;
    }

    /**
     * Writes the cancelled field; passing false clears an earlier cancel.
     */
    public void setCanceled(boolean value) {
        cancelled = value;
    }
}
