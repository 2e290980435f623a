package com.dratavia.client;

import com.dratavia.BarPatron;
import com.dratavia.BarTalk;
import com.dratavia.CigarItem;
import com.dratavia.Dratavia;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders bar patrons as player models, classic or slim to match their skin, with held-item
 * poses, emotes, an order marker and speech bubbles above the head.
 */
public class PatronRenderer extends MobRenderer<BarPatron, PatronRenderer.Model> {

    private final Model wide;
    private final Model slim;

    public PatronRenderer(EntityRendererProvider.Context ctx) {
        // This classic model becomes the renderer's default and is kept in wide, because render()
        // replaces this.model with either wide or slim for each patron.
        super(ctx, new Model(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.wide = this.getModel();
        this.slim = new Model(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.addLayer(new HeldItems(this, ctx));
        this.addLayer(new DrunkFace(this));
    }

    @Override
    public ResourceLocation getTextureLocation(BarPatron entity) {
        return PatronSkins.get(entity.skin());
    }

    @Override
    protected void scale(BarPatron entity, PoseStack poseStack, float partialTick) {
        // 15/16 on every axis, so the skin is drawn slightly smaller than its model size.
        poseStack.scale(0.9375f, 0.9375f, 0.9375f);
    }

    /** No vanilla nametag; the marks and bubbles above the head take its place. */
    @Override
    protected boolean shouldShowName(BarPatron entity) {
        return false;
    }

    /** Crouching patrons sink a little, unless they are riding something. */
    @Override
    public Vec3 getRenderOffset(BarPatron entity, float partialTick) {
        return entity.crouching() && !entity.isPassenger() ? new Vec3(0, -0.125, 0) : super.getRenderOffset(entity, partialTick);
    }

    /**
     * Raise-to-mouth progress 0..1 over the 40-tick sip, smoothstepped: eases up to the mouth,
     * holds, and eases back down before the sip ends.
     */
    static float lift(BarPatron patron, float partialTick) {
        // A negative age or an age of 40 or more counts as no sip and gives 0. For example, age 4
        // gives up 0.5 and down 1, so t is 0.5. Age 20 gives 1 for both, so t is 1. Age 35 gives
        // down 0.5. The curve rises over ticks 0–8, holds until 30 and falls over ticks 30–40.
        float age = patron.sipAge(partialTick);
        if (age < 0 || age >= 40) return 0;
        float up = Mth.clamp(age / 8f, 0, 1);
        float down = Mth.clamp((40 - age) / 10f, 0, 1);
        float t = Math.min(up, down);
        // Smoothstep keeps 0, 0.5 and 1 where they are but flattens both ends. For example, t =
        // 0.25 becomes 0.156.
        return t * t * (3 - 2 * t);
    }

    @Override
    public void render(BarPatron entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Shared renderer instance: flip the arm mesh per patron BEFORE super draws it.
        this.model = entity.slim() ? this.slim : this.wide;
        // The model is shared between patrons, so its per-patron state is set right before drawing.
        this.getModel().crouching = entity.crouching() && !entity.isPassenger();
        // The model is shared between patrons, so partial must be set on every call before
        // super.render. Both setupAnim and HeldItems read it through lift().
        this.getModel().partial = partialTick;
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        // This compares squared distances, so the limit is 32 blocks. Beyond it the body is still
        // drawn, but the marker, shot glass and speech bubble are not.
        if (this.entityRenderDispatcher.distanceToSqr(entity) > 32 * 32) return;
        float top = entity.getBbHeight() + 0.55f;
        // The bob is ±0.06 blocks with a period of about 52 ticks (2π / 0.12).
        float bob = Mth.sin((entity.tickCount + partialTick) * 0.12f) * 0.06f;
        // Unserved: a bold "?" tinted by impatience, with the ordered item beside it when known.
        if (entity.unserved()) {
            // These are ARGB with full alpha. Any impatience other than 1 or 2 gives yellow.
            int color = entity.impatience() == 2 ? 0xFFFF4A3A : entity.impatience() == 1 ? 0xFFFF9A2E : 0xFFFFD43B; // yellow → orange → red
            boolean holding = entity.product() != null;
            // With an order known, the "?" shifts left so the item can sit to its right.
            label(Component.literal("?").withStyle(ChatFormatting.BOLD),
                    poseStack, bufferSource, packedLight, top + 0.25f + bob, 2.6f, color, false,
                    holding ? -0.2f : 0f);
            if (holding) {
                poseStack.pushPose();
                poseStack.translate(0, top - 0.02f + bob, 0);
                poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
                poseStack.translate(0.24f, 0f, 0f);
                poseStack.scale(0.58f, 0.58f, 0.58f);
                Minecraft.getInstance().getItemRenderer().renderStatic(entity.product().icon(),
                        ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
                        poseStack, bufferSource, entity.level(), entity.getId());
                poseStack.popPose();
            }
            // The marker raises top, so a speech bubble drawn below starts above the marker and
            // not on top of it.
            top += 0.7f;
        } else if (entity.state() == BarPatron.State.AWAIT_SHOT && entity.product() != null) {
            // Waiting for a shot: a shot glass floats above the head.
            poseStack.pushPose();
            poseStack.translate(0, top + 0.2f + bob, 0);
            poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
            poseStack.scale(0.55f, 0.55f, 0.55f);
            Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(Dratavia.SHOT_GLASS.get()),
                    ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY,
                    poseStack, bufferSource, entity.level(), entity.getId());
            poseStack.popPose();
            top += 0.6f;
        }
        // Speech bubble, raised by the line count of nearby talkers' bubbles with a lower entity id
        // so that bubbles of neighbouring patrons don't overlap.
        if (!entity.speech().isEmpty()) {
            int above = 0;
            for (BarPatron o : entity.level().getEntitiesOfClass(BarPatron.class,
                    entity.getBoundingBox().inflate(3, 1, 3), x -> x != entity && !x.speech().isEmpty())) {
                // Each pair of talkers agrees on which one has the lower id, so only one of the
                // two moves up. The offset sums the line counts of the bubbles below, split at the
                // width label() uses. For example, two lower bubbles of 3 lines each give above = 6
                // and 1.8 blocks.
                if (o.getId() < entity.getId())
                    above += this.getFont().split(Component.literal(o.speech()), SPEECH_WIDTH).size();
            }
            label(Component.literal(entity.speech()), poseStack, bufferSource, packedLight,
                    top + 0.3f * above, 1.0f, 0xFFFFFFFF, true, 0);
        }
    }

    /** Wrap width of speech bubbles, in font pixels. */
    static final int SPEECH_WIDTH = 120;

    /**
     * Billboarded text above a patron. {@code scale} enlarges or shrinks it and {@code dx} slides
     * it sideways in the billboard's frame. With {@code background} the text is word-wrapped to
     * {@link #SPEECH_WIDTH}, centered per line, backed and also drawn see-through like a nametag.
     */
    private void label(Component text, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                       float y, float scale, int textColor, boolean background, float dx) {
        poseStack.pushPose();
        poseStack.translate(0, y, 0);
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        poseStack.translate(dx, 0, 0);
        // One font pixel is 0.025 blocks times scale. The negative y turns the font's downward y
        // axis so that it points up in the world.
        poseStack.scale(0.025f * scale, -0.025f * scale, 0.025f * scale);
        Matrix4f matrix = poseStack.last().pose();
        Font font = this.getFont();
        List<FormattedCharSequence> lines = background
                ? font.split(text, SPEECH_WIDTH) : List.of(text.getVisualOrderText());
        int last = lines.size();
        for (int i = 0; i < last; i++) {
            FormattedCharSequence line = lines.get(i);
            float x = -font.width(line) / 2f;
            // With 3 lines, ly is -20, -10 and 0, so the bottom line sits at y and earlier lines
            // stack 10 font pixels each above it.
            float ly = (i - (last - 1)) * 10f;            // lines stack UPWARD, last visual line on y
            if (background) {
                // The 0.25 default opacity becomes alpha 63 in the top byte, with black RGB.
                int bg = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25f) * 255) << 24;
                // This pass is nearly transparent white and draws the background, so both show
                // through walls. The NORMAL pass below then draws the real color on top.
                font.drawInBatch(line, x, ly, 0x20FFFFFF, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, bg, packedLight);
                font.drawInBatch(line, x, ly, textColor, false, matrix, buffers, Font.DisplayMode.NORMAL, 0, packedLight);
            } else {
                // Marker text has no background, so it is drawn with a shadow to stay readable.
                font.drawInBatch(line, x, ly, textColor, true, matrix, buffers, Font.DisplayMode.NORMAL, 0, packedLight);
            }
        }
        poseStack.popPose();
    }

    /** Overlays a drunk face texture on the head once the patron is drunk enough. */
    static class DrunkFace extends RenderLayer<BarPatron, Model> {
        private final ModelPart face;

        /** A bare 8x8x8 head cube on a 64x64 texture. */
        DrunkFace(RenderLayerParent<BarPatron, Model> parent) {
            super(parent);
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("face",
                    CubeListBuilder.create().texOffs(0, 0)
                            .addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                    PartPose.ZERO);
            // The UVs assume a 64x64 texture with the face cube at offset 0,0.
            this.face = LayerDefinition.create(mesh, 64, 64).bakeRoot().getChild("face");
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, BarPatron patron,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // hidden while invisible or not drunk enough
            if (patron.isInvisible() || patron.drunk() < BarPatron.DRUNK_FACE) return;
            // This copies the head's current pose every frame so the overlay turns and tilts with
            // the head.
            this.face.copyFrom(this.getParentModel().head);
            this.face.render(poseStack, buffers.getBuffer(
                            RenderType.entityCutoutNoCull(DrunkHeadTextures.get(PatronSkins.get(patron.skin())))),
                    packedLight, OverlayTexture.NO_OVERLAY);
        }
    }

    /**
     * Right-hand items: a cigar sits in the mouth or moves between hand and mouth with the lift;
     * a drinkable is carried from the hand to the lips while sipping. Anything else is drawn the
     * vanilla way.
     */
    static class HeldItems extends ItemInHandLayer<BarPatron, Model> {
        HeldItems(RenderLayerParent<BarPatron, Model> parent, EntityRendererProvider.Context ctx) {
            super(parent, ctx.getItemInHandRenderer());
        }

        @Override
        protected void renderArmWithItem(LivingEntity entity, ItemStack stack,
                                         ItemDisplayContext transform, HumanoidArm arm, PoseStack poseStack,
                                         MultiBufferSource buffers, int packedLight) {
            // Only the right arm is customised. Left-hand items always take the inherited path.
            if (entity instanceof BarPatron patron && arm == HumanoidArm.RIGHT) {
                Model model = this.getParentModel();
                float t = lift(patron, model.partial);
                if (stack.getItem() instanceof CigarItem) {
                    // The mouth pose, the same one used while the cigar rests in the mouth.
                    PoseStack mouth = new PoseStack();
                    model.head.translateAndRotate(mouth);
                    mouth.translate(0.055, -0.125, -0.469375);
                    CigarMouthLayer.upright(mouth, stack);
                    if (patron.cigarInMouth()) {
                        poseStack.pushPose();
                        model.head.translateAndRotate(poseStack);
                        // These offsets must match those on the mouth stack. Otherwise a cigar
                        // lifted to t = 1 would not line up with a cigar resting in the mouth.
                        poseStack.translate(0.055, -0.125, -0.469375);
                        CigarMouthLayer.upright(poseStack, stack);
                        // Record where the tip was drawn, for the cigar's effects.
                        CigarEffects.captureRenderedTip(entity, stack, poseStack, true);
                        Minecraft.getInstance().getItemRenderer().renderStatic(
                                stack, ItemDisplayContext.NONE, packedLight,
                                OverlayTexture.NO_OVERLAY,
                                poseStack, buffers, entity.level(), 0);
                        poseStack.popPose();
                        return;
                    }
                    PoseStack hand = new PoseStack();
                    model.translateToHand(arm, hand);
                    hand.translate(1f / 16f, 10.5f / 16f, -1.5f / 16f);
                    hand.mulPose(Axis.XP.rotationDegrees(18f));
                    CigarMouthLayer.upright(hand, stack);
                    // Blend hand and mouth poses by the lift.
                    Vector3f q = hand.last().pose().getTranslation(new Vector3f())
                            .lerp(mouth.last().pose().getTranslation(new Vector3f()), t);
                    Quaternionf r = hand.last().pose().getUnnormalizedRotation(new Quaternionf())
                            .slerp(mouth.last().pose().getUnnormalizedRotation(new Quaternionf()), t);
                    poseStack.pushPose();
                    poseStack.translate(q.x, q.y, q.z);
                    poseStack.mulPose(r);
                    CigarEffects.captureRenderedTip(entity, stack, poseStack, false);
                    Minecraft.getInstance().getItemRenderer().renderStatic(
                            stack, ItemDisplayContext.NONE, packedLight,
                            OverlayTexture.NO_OVERLAY,
                            poseStack, buffers, entity.level(), 0);
                    poseStack.popPose();
                    return;
                }
                // With no lift, or an item that isn't drinkable, the item is drawn the inherited
                // way.
                if (t <= 0 || !DrinkPose.drinkable(stack)) {
                    super.renderArmWithItem(entity, stack, transform, arm, poseStack, buffers, packedLight);
                    return;
                }
                DrinkPose pose = DrinkPose.of(stack);
                PoseStack hand = new PoseStack();
                model.translateToHand(arm, hand);
                hand.mulPose(Axis.XP.rotationDegrees(-90f));
                hand.mulPose(Axis.YP.rotationDegrees(180f));
                hand.translate(1f / 16f, 3f / 16f, -9f / 16f);
                hand.mulPose(Axis.ZP.rotationDegrees(-15f));
                // mouth: in front of the head, tilted per drink, then offset so the lip meets the mouth
                PoseStack drinking = new PoseStack();
                model.head.translateAndRotate(drinking);
                // 0.253125 is 4.05 pixels, which puts the drink 0.05 pixels in front of the face
                // of the 8-pixel head.
                drinking.translate(0, -2f / 16f, -0.253125f);
                drinking.mulPose(Axis.XP.rotationDegrees(pose.thirdTilt()));
                // The lip offsets are in item pixels times 0.6, the same factor as the scale
                // applied below, so the lip lands on the mouth after scaling.
                drinking.translate(0, -pose.lipY() * 0.6f / 16f, pose.lipZ() * 0.6f / 16f);
                Vector3f qHand = hand.last().pose().getTranslation(new Vector3f());
                Vector3f qMouth = drinking.last().pose().getTranslation(new Vector3f());
                Quaternionf rHand = hand.last().pose().getUnnormalizedRotation(new Quaternionf());
                Quaternionf rMouth = drinking.last().pose().getUnnormalizedRotation(new Quaternionf());
                // lerp and slerp write into qHand and rHand, so those two must not be read as the
                // hand pose after this point.
                Vector3f position = qHand.lerp(qMouth, t);
                poseStack.pushPose();
                poseStack.translate(position.x, position.y, position.z);
                poseStack.mulPose(rHand.slerp(rMouth, t));
                poseStack.scale(0.6f, 0.6f, 0.6f);
                Minecraft.getInstance().getEntityRenderDispatcher()
                        .getItemInHandRenderer().renderItem(entity, stack, ItemDisplayContext.NONE,
                                false, poseStack, buffers, packedLight);
                poseStack.popPose();
                return;
            }
            super.renderArmWithItem(entity, stack, transform, arm, poseStack, buffers, packedLight);
        }
    }

    /** Player model (classic or slim) posed per patron: held items, emotes, dancing, robbing, fighting. */
    public static class Model extends PlayerModel<BarPatron> {
        float partial; // raise-progress reads need the frame's partial tick, set per render()

        public Model(ModelPart root, boolean slim) {
            super(root, slim);
        }

        @Override
        public void setupAnim(BarPatron entity, float limbSwing, float limbSwingAmount,
                              float ageInTicks, float netHeadYaw, float headPitch) {
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Emotes assign head.zRot and the model is reused, so it is cleared here to stop a
            // tilt carrying into the next frame or the next patron.
            head.zRot = 0;
            ItemStack held = entity.getMainHandItem();
            float t = lift(entity, partial); // raise 0..1 — curve owned by lift() only
            boolean heldCigar = held.getItem() instanceof CigarItem;
            if (heldCigar && !entity.cigarInMouth()) {
                // Cigar in hand: the arm rises toward the mouth with the lift, following the head.
                rightArm.xRot = -0.3f + (-1.95f + head.xRot * 0.6f + 0.3f) * t;
                rightArm.yRot = -0.08f - 0.82f * t + head.yRot * 0.6f * t;
                rightArm.zRot = -0.08f + 0.08f * t;
            } else if (!held.isEmpty() && !heldCigar && t > 0) {
                // Other held items: the arm blends toward the mouth while sipping.
                rightArm.xRot = Mth.lerp(t, rightArm.xRot, -1.65f + head.xRot * 0.5f);
                rightArm.yRot = Mth.lerp(t, rightArm.yRot, -0.6f + head.yRot * 0.5f);
                rightArm.zRot = 0f;
            } else if (!held.isEmpty() && !heldCigar) {
                // Otherwise the item is carried forward, a bit higher when riding.
                rightArm.xRot = entity.isPassenger() ? -0.75f : -0.45f;
                rightArm.yRot = -0.12f;
            }
            // Emotes only play while nothing is being raised to the mouth.
            if (t <= 0) emote(entity, ageInTicks);
            // Dancing needs no lift, no emote and no fight, so it never mixes with an emote clip.
            if (entity.dancing() && t <= 0 && entity.emote() == BarTalk.Emote.NONE && entity.state() != BarPatron.State.FIGHTING) {
                float t2 = ageInTicks * 0.55f;
                // Riding patrons only nod along; standing ones bob, raise their arms and twist.
                head.xRot += entity.isPassenger() ? Mth.sin(ageInTicks * 0.3f) * 0.06f
                        : Mth.sin(t2 * 2f) * 0.16f;
                if (!entity.isPassenger()) {
                    leftArm.xRot = -2.5f - Mth.sin(t2) * 0.5f;
                    leftArm.zRot = -0.25f;
                    // The right arm joins the dance only when empty. Otherwise it keeps the carry
                    // pose set above.
                    if (held.isEmpty()) {
                        rightArm.xRot = -2.5f + Mth.sin(t2) * 0.5f;
                        rightArm.zRot = 0.25f;
                    }
                    body.yRot = Mth.sin(t2) * 0.2f;
                }
            }
            // Robbing and fighting come after emotes and dancing, so their arm poses take over.
            if (entity.state() == BarPatron.State.ROBBING) {
                rightArm.xRot = -1.45f; // arm reaching out
                rightArm.yRot = -0.1f;
            }
            // Fighting: fists up between swings.
            if (entity.state() == BarPatron.State.FIGHTING && attackTime <= 0) {
                rightArm.xRot = -1.25f;
                rightArm.yRot = -0.35f;
                leftArm.xRot = -1.25f;
                leftArm.yRot = 0.35f;
            }
            // Keep the outer skin layers in step with the posed parts.
            hat.copyFrom(head);
            rightSleeve.copyFrom(rightArm);
            leftSleeve.copyFrom(leftArm);
            jacket.copyFrom(body);
        }

        /** One emote's body language, layered over wherever setupAnim left the pose. */
        private void emote(BarPatron patron, float ageInTicks) {
            BarTalk.Emote emote = patron.emote();
            if (emote == BarTalk.Emote.NONE) return;
            float t = patron.emoteAge(partial);
            // An emote age outside 0..ticks leaves the pose untouched.
            if (t < 0 || t > emote.ticks) return;
            float w = t / emote.ticks;
            // For example, w = 0.5 gives a bell of 1, while w = 0.1 or 0.9 gives about 0.31.
            float bell = Mth.sin(w * Mth.PI); // 0→1→0 over the clip: blend IN and OUT so the swing can't pop
            boolean freeHand = patron.getMainHandItem().isEmpty(); // the right arm is left alone while holding something
            switch (emote) {
                case NOD -> head.xRot += Mth.sin(w * Mth.PI * 4f) * 0.32f * bell;
                case SHAKE -> head.yRot += Mth.sin(w * Mth.PI * 5f) * 0.42f * bell;
                case LAUGH -> {
                    head.xRot -= 0.45f * bell; // head thrown back
                    float quake = Mth.sin(t * 2.2f) * 0.07f * bell;
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -0.55f) + quake;
                    leftArm.zRot = quake;
                    body.xRot = -0.08f * bell;
                    if (freeHand) rightArm.xRot = Mth.lerp(bell, rightArm.xRot, -0.55f) - quake;
                }
                case SHRUG -> {
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -0.35f);
                    leftArm.zRot = -0.75f * bell;
                    leftArm.yRot = 0.30f * bell;
                    if (freeHand) {
                        rightArm.xRot = Mth.lerp(bell, rightArm.xRot, -0.35f);
                        rightArm.zRot = 0.75f * bell;
                        rightArm.yRot = -0.30f * bell;
                    }
                    head.zRot = 0.18f * bell; // head tilted
                }
                case POINT -> { // arm follows where the head looks
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -1.55f + head.xRot);
                    leftArm.yRot = Mth.lerp(bell, leftArm.yRot, head.yRot + 0.1f);
                }
                case FACEPALM -> {
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -2.25f); // palm to the forehead
                    leftArm.yRot = 0.55f * bell;
                    leftArm.zRot = 0f;
                    head.xRot += 0.38f * bell;
                }
                case WAVE -> { // raised hand rocking side to side
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -2.9f);
                    leftArm.zRot = (-0.15f + Mth.sin(t * 0.9f) * 0.35f) * bell;
                }
                case GESTURE -> { // talking with the hands: a slow rhythmic hover
                    float hover = Mth.sin(t * 0.12f) * 0.12f;
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -0.55f + hover);
                    leftArm.yRot = 0.20f * bell;
                    head.yRot += Mth.sin(t * 0.10f) * 0.05f * bell;
                }
                case THINK -> { // hand to the chin, head cocked
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -1.85f);
                    leftArm.yRot = 0.60f * bell;
                    head.xRot += 0.10f * bell;
                    head.zRot = -0.08f * bell;
                }
                case CHEERS -> {
                    if (!freeHand) { // held item raised
                        rightArm.xRot = Mth.lerp(bell, rightArm.xRot, -2.3f);
                        rightArm.yRot = Mth.lerp(bell, rightArm.yRot, -0.2f);
                    } else leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -2.3f); // empty-handed: left arm up
                }
                case FIST_PUMP -> {
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -2.7f + Mth.sin(t * 1.2f) * 0.35f);
                    leftArm.zRot = -0.1f * bell;
                }
                case ARM_WRESTLE -> {
                    // This ramps in over the first 8 ticks and out over the last 8, then holds at
                    // 1, unlike the bell. For example, with 40 ticks, t = 4 gives 0.5 and t = 20
                    // gives 1.
                    float reach = Mth.clamp(Math.min(t / 8f, (emote.ticks - t) / 8f), 0f, 1f);
                    float strain = Mth.sin(t * 1.9f) * 0.06f * reach;
                    // The free right arm wrestles; otherwise the left arm does, mirrored.
                    ModelPart arm = freeHand ? rightArm : leftArm;
                    // side mirrors yRot and zRot when the left arm wrestles.
                    float side = freeHand ? 1f : -1f;
                    arm.xRot = Mth.lerp(reach, arm.xRot, -1.35f + strain);
                    arm.yRot = Mth.lerp(reach, arm.yRot, -0.35f * side);
                    arm.zRot = strain * side;
                    head.xRot += 0.12f * reach + strain;
                }
                case HIGH_FIVE -> { // overhead reach
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -2.6f);
                    leftArm.yRot = -0.2f * bell;
                    leftArm.zRot = -0.35f * bell;
                }
                case CLAP -> {
                    float beat = Mth.sin(t * 1.4f) * 0.5f + 0.5f; // hands pulsing together and apart
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -1.1f);
                    leftArm.yRot = (0.25f + 0.35f * beat) * bell;
                    if (freeHand) {
                        rightArm.xRot = Mth.lerp(bell, rightArm.xRot, -1.1f);
                        rightArm.yRot = -(0.25f + 0.35f * beat) * bell;
                    }
                }
                // Dozing off: head dropping, arms slack.
                case SLEEP -> {
                    // The head falls in over 12 ticks and recovers over the last 8.
                    float ramp = Mth.clamp(Math.min(t / 12f, (emote.ticks - t) / 8f), 0f, 1f);
                    head.xRot = Mth.lerp(ramp, head.xRot, 0.95f); // chin to the chest
                    // The head's yaw fades to 0 at full ramp, so a dozing head faces forward.
                    head.yRot *= (1f - ramp);
                    leftArm.xRot = Mth.lerp(ramp, leftArm.xRot, -1.35f);
                    leftArm.yRot = Mth.lerp(ramp, leftArm.yRot, 0.55f);
                    if (freeHand) {
                        rightArm.xRot = Mth.lerp(ramp, rightArm.xRot, -1.35f);
                        rightArm.yRot = Mth.lerp(ramp, rightArm.yRot, -0.55f);
                    }
                }
                // Swaying to the music.
                case SWAY -> {
                    head.zRot = Mth.sin(t * 0.25f) * 0.2f * bell; // ear toward the shoulder
                    head.xRot += Mth.sin(t * 0.5f) * 0.08f * bell;
                    leftArm.xRot = Mth.lerp(bell, leftArm.xRot, -2.4f + Mth.sin(t * 0.25f) * 0.3f);
                    leftArm.zRot = -0.3f * bell;
                }
            }
        }
    }
}
