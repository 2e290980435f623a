/*
 * Keeps a map from entity id to the item each player holds in its mouth, updated by network
 * messages through receive and cleared on logout, and as a player render layer draws that item at
 * the head. Rendering is skipped for invisible players and while the player is actively using a
 * CigarItem. Each drawn frame also reports the tip position to CigarEffects so smoke follows the
 * visible item.
 */
package com.dratavia.client;

import com.dratavia.AlcoholNetwork;
import com.dratavia.CigarItem;
import com.dratavia.PipeItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Renders the cigar or pipe a player holds in the mouth. */
@EventBusSubscriber(modid = "dratavia", value = Dist.CLIENT)
public class CigarMouthLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final Map<Integer, ItemStack> MOUTH =
        new ConcurrentHashMap<>();

    /**
     * Pipes are flipped 180° about Z; other items are left as they are. Public so other renderers
     * can orient items the same way.
     */
    public static void upright(PoseStack pose, ItemStack stack) {
        if (stack.getItem() instanceof PipeItem)
            pose.mulPose(Axis.ZP.rotationDegrees(180f));
    }

    public CigarMouthLayer(
            RenderLayerParent<AbstractClientPlayer,
            PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * An empty stack removes the entry, so mouth() falls back to ItemStack.EMPTY instead of
     * storing empties.
     */
    public static void receive(AlcoholNetwork.CigarMouth state) {
        if (state.cigar().isEmpty())
            MOUTH.remove(state.entityId());
        else
            MOUTH.put(state.entityId(), state.cigar());
    }

    public static ItemStack mouth(int id) {
        return MOUTH.getOrDefault(id, ItemStack.EMPTY);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        MOUTH.clear();
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers,
                       int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw,
                       float headPitch) {
        ItemStack cigar = mouth(player.getId());
        if (cigar.isEmpty() || player.isInvisible())
            return;
        // While a cigar is actively in use it is shown in the hand, not in the mouth.
        if (player.isUsingItem() && player.getUseItem().getItem() instanceof CigarItem)
            return;
        pose.pushPose();
        getParentModel().head.translateAndRotate(pose);
        // Moves from the head pivot to the mouth before the optional pipe flip.
        pose.translate(.055, -.125, -.469375);
        upright(pose, cigar);
        // Called with the final pose so the smoke starts at the drawn tip; inMouth true gives the
        // 5-tick emission period.
        CigarEffects.captureRenderedTip(player, cigar, pose, true);
        Minecraft.getInstance().getItemRenderer().renderStatic(cigar,
            ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY,
            pose, buffers, player.level(), 0);
        pose.popPose();
    }
}
