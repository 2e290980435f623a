// Stand-in for Minecraft's EntityRenderDispatcher: only the members dratavia calls. Holds a
// renderer for each registered entity type and each player skin model, made on a resource reload,
// and runs them.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();

    public EntityRenderDispatcher(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Makes the renderers anew from the registered providers. */
    public void onResourceManagerReload(ResourceManager resources) {
        var context = new EntityRendererProvider.Context(this, itemInHandRenderer, minecraft.font);
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() { return playerRenderers; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player)
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Runs the entity's renderer at the given camera-relative place. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        Vec3 offset = renderer.getRenderOffset(entity, partialTick);
        pose.pushPose();
        pose.translate(x + offset.x, y + offset.y, z + offset.z);
        // Minecraft's render also draws fire, the shadow and debug hitboxes around this call and
        // turns a throw into a crash report; this stub only translates and runs the renderer's own
        // draw.
        renderer.render(entity, yaw, partialTick, pose, buffers, packedLight);
        pose.popPose();
    }

    public double distanceToSqr(Entity entity) { return camera().getPosition().distanceToSqr(entity.position()); }

    /** Faces what is drawn with it towards the camera. */
    public Quaternionf cameraOrientation() {
        Camera camera = camera();
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(camera.getYRot()),
                (float) -Math.toRadians(camera.getXRot()), 0);
    }

    private Camera camera() { return minecraft.gameRenderer.getMainCamera(); }

    public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
}
