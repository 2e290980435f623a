// Stand-in for Minecraft's LivingEntityRenderer: only the members dratavia calls. Turns the pose to
// the body, poses the model from the entity's look, takes the buffer of the renderer's texture for
// it and runs the layers; the model draws nothing.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    /** Read by name through reflection (dratavia swaps one), so the name is the host's. */
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() { return model; }

    protected void scale(T entity, PoseStack pose, float partialTick) {}

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        float age = entity.tickCount + partialTick;
        float netHeadYaw = entity.yHeadRot - entity.yBodyRot, headPitch = entity.getXRot();
        pose.mulPose(Axis.YP.rotationDegrees(180f - entity.yBodyRot));
        pose.scale(-1, -1, 1);
        scale(entity, pose, partialTick);
        pose.translate(0, -1.501f, 0);
        model.setupAnim(entity, 0, 0, age, netHeadYaw, headPitch);
        buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));   // the model's buffer; the model draws nothing
        if (!entity.isSpectator())
            for (RenderLayer<T, M> layer : layers)
                layer.render(pose, buffers, packedLight, entity, 0, 0, partialTick, age, netHeadYaw, headPitch);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
    }
}
