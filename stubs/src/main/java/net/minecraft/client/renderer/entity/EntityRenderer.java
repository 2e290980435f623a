// Stand-in for Minecraft's EntityRenderer: only the members dratavia calls. Draws nothing itself.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /**
     * Empty here, while Minecraft's base render draws the name tag when one should show.
     */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {}

    /** Name tags are drawing, which the stand-in leaves out. */
    protected boolean shouldShowName(T entity) { return false; }

    public Vec3 getRenderOffset(T entity, float partialTick) { return Vec3.ZERO; }

    public Font getFont() { return font; }
}
