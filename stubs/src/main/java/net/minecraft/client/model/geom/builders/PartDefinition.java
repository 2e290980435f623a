// Stand-in for Minecraft's PartDefinition: a part's pose and its named children, baked into model parts.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/**
 * Cubes given to addOrReplaceChild are ignored, while Minecraft bakes them into each part.
 */
public class PartDefinition {
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new HashMap<>();

    PartDefinition(PartPose pose) { this.pose = pose; }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(pose);
        children.put(name, child);
        return child;
    }

    ModelPart bake() {
        Map<String, ModelPart> parts = new HashMap<>();
        children.forEach((name, child) -> parts.put(name, child.bake()));
        ModelPart part = new ModelPart(parts);
        part.loadPose(pose);
        return part;
    }
}
