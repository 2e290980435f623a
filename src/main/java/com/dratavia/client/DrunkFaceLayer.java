package com.dratavia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws a drunk player's head with the drunk face painted over the skin. DrunkSkinEvents hides the
 * model's own head and hat meanwhile, so this cube is the head.
 */
public class DrunkFaceLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final ModelPart face;

    /** A bare 8x8x8 head cube on a 64x64 texture. */
    public DrunkFaceLayer(
            RenderLayerParent<AbstractClientPlayer,
            PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("face",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.ZERO);
        this.face = LayerDefinition.create(mesh, 64, 64).bakeRoot().getChild("face");
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers,
                       int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw,
                       float headPitch) {
        // Same condition under which DrunkSkinEvents hid the head; spectators keep their own.
        if (player.isInvisible() || player.isSpectator() || !DrunkSkinEvents.showFace(player))
            return;
        // Follows the head's pose every frame.
        this.face.copyFrom(this.getParentModel().head);
        this.face.render(pose, buffers.getBuffer(
                        RenderType.entityCutoutNoCull(DrunkHeadTextures.get(player.getSkin().texture()))),
                packedLight, OverlayTexture.NO_OVERLAY);
    }
}
