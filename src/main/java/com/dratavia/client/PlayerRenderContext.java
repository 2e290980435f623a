/*
 * Record whose component names match getter style, so accessors read getEntity(), getPoseStack()
 * and so on.
 */
package com.dratavia.client;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_742;

public record PlayerRenderContext(
        class_742 getEntity,
        class_1007 getRenderer,
        class_4587 getPoseStack,
        float getPartialTick) {
}
