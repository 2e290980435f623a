// Stand-in for Minecraft's EntityRendererProvider: only the members dratavia calls.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemInHandRenderer itemInHandRenderer;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemInHandRenderer itemInHandRenderer, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemInHandRenderer = itemInHandRenderer;
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
        public Font getFont() { return font; }

        /** The layer's root part. No geometry is baked here; the parts a model asks for are made empty. */
        public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(Map.of()); }
    }
}
