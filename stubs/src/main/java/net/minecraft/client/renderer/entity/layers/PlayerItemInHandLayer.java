// Stand-in for Minecraft's PlayerItemInHandLayer: only the members dratavia calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.player.Player;

public class PlayerItemInHandLayer<T extends Player, M extends EntityModel<T> & ArmedModel> extends ItemInHandLayer<T, M> {
    /**
     * Lacks Minecraft's override that draws a spyglass in use at the head.
     */
    public PlayerItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer, itemInHandRenderer);
    }
}
