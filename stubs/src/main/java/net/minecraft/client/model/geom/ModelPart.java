// Stand-in for Minecraft's ModelPart: only the members dratavia calls. A pivot and rotation that
// poses are built from (real, with joml); its cubes are not kept and it draws nothing.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = new HashMap<>(children); }

    /** The named child. The stand-in bakes no vanilla geometry, so a part not yet made is made empty. */
    public ModelPart getChild(String name) {
        return children.computeIfAbsent(name, n -> new ModelPart(Map.of()));
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public void copyFrom(ModelPart part) {
        loadPose(new PartPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot));
    }

    /** Moves the pose to the pivot (model pixels are 1/16 block) and turns it by the part's rotation. */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay) {}
}
