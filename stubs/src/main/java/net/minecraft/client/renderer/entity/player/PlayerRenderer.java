// Stand-in for Minecraft's PlayerRenderer: only the members dratavia calls. Sets the model's head,
// hat and arm poses for the player, and draws between the events NeoForge posts around it.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5f);
        addLayer(new PlayerItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return player.getSkin().texture(); }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        setModelProperties(player);
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffers, packedLight)).isCanceled()) return;
        super.render(player, yaw, partialTick, pose, buffers, packedLight);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, pose, buffers, packedLight));
    }

    private void setModelProperties(AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> model = getModel();
        // Minecraft hides all but head and hat for a spectator and sets jacket, sleeves and
        // trousers from the player's settings; this stub sets only head and hat.
        model.head.visible = true;
        model.hat.visible = player.isModelPartShown(PlayerModelPart.HAT);
        model.crouching = player.isCrouching();
        HumanoidModel.ArmPose main = getArmPose(player, InteractionHand.MAIN_HAND);
        HumanoidModel.ArmPose off = getArmPose(player, InteractionHand.OFF_HAND);
        model.rightArmPose = player.getMainArm() == HumanoidArm.RIGHT ? main : off;
        model.leftArmPose = player.getMainArm() == HumanoidArm.RIGHT ? off : main;
    }

    /** Empty hands hang; an item is held forward, unless its client extensions give a pose. */
    private static HumanoidModel.ArmPose getArmPose(AbstractClientPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        // Minecraft also picks poses from the use animation, such as a drawn bow or charged
        // crossbow; here only the extension or ITEM applies.
        HumanoidModel.ArmPose pose = IClientItemExtensions.of(stack).getArmPose(player, hand, stack);
        return pose != null ? pose : HumanoidModel.ArmPose.ITEM;
    }

    /** The first-person arm: drawing, which the stand-in leaves out. */
    public void renderRightHand(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {}

    public void renderLeftHand(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player) {}
}
