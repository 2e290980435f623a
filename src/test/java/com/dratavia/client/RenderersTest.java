/*
 * Sets up mod blocks, the player and bar mobs on the server, lets both sides tick, and checks what
 * the client holds and draws. Block entities are compared by their saved tags on each side.
 * Drawing is checked through Recording, by counting render types and packed vertex colours;
 * Recording is either handed straight to a renderer or installed with drawInto to catch a whole
 * frame. Arm poses are read from the renderer's model after a frame, and the pump step counts
 * frames whose vertices carry the must's colour.
 */
package com.dratavia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.dratavia.AlcoholSystem;
import com.dratavia.BarPatron;
import com.dratavia.BarWorker;
import com.dratavia.CigarItem;
import com.dratavia.Dratavia;
import com.dratavia.PipeContents;
import com.dratavia.TransferPumpBlock;
import com.dratavia.TubEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The renderers, layers and particles run on what the server sent the client. */
class RenderersTest {
    private final Minecraft mc = Minecraft.getInstance();
    private ServerLevel level;
    private ServerPlayer server;
    private LocalPlayer player;

    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    @AfterEach
    void leave() {
        mc.disconnect();
        // Resets the target drawInto set during the test, since the client and its buffers are
        // shared by all tests.
        mc.renderBuffers().bufferSource().drawInto(null);
    }

    /** Buffers that keep the render type of each buffer asked for and the colour of each vertex. */
    private static final class Recording implements MultiBufferSource {
        /**
         * Type names as their toString, compared against RenderType instances built the same way
         * in the checks.
         */
        final List<String> types = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            types.add(type.toString());
            return new VertexConsumer() {
                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    // Packs ARGB as the checks do: alpha 200 over a colour c gives 200 << 24 | c,
                    // and (255, 0, 0, 255) as red, green, blue, alpha gives 0xFFFF0000.
                    colors.add(alpha << 24 | red << 16 | green << 8 | blue);
                    return this;
                }
            };
        }
    }

    private void join() {
        level = new ServerLevel(9);
        // A 13 by 13 floor at y 0; flag 3 is Block.UPDATE_ALL, so the client hears of each block.
        for (int x = 0; x < 13; x++) for (int z = 0; z < 13; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.SMOOTH_STONE.defaultBlockState(), 3);
        server = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Cy"));
        // Stands the player near the floor's north edge with yaw 0, facing +z across it.
        server.moveTo(6.5, 1, 1.5, 0, 0);
        player = mc.join(server);
    }

    private void place(BlockPos pos, Block block) { level.setBlock(pos, block.defaultBlockState(), 3); }

    /** The player right-clicks the block's top holding the stack. */
    private void use(BlockPos pos, ItemStack held, boolean sneaking) {
        server.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The sneak flag lasts only for this one click and is cleared after it.
        server.setShiftKeyDown(sneaking);
        // Hits the centre of the top face, so callers pass the block below the spot where a
        // set-down item should appear.
        server.gameMode.useItemOn(server, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
        server.setShiftKeyDown(false);
    }

    private void tick() {
        level.tick(() -> true);
        mc.tick();
        mc.gameRenderer.render(DeltaTracker.ZERO, true);
    }

    /** A tub of 16 grapes of the kind, stomped four times; the client's copy. */
    private TubEntity stompedTub(BlockPos pos, String grape) {
        // Uses whichever tub the registry map yields first.
        place(pos, Dratavia.TUBS.values().iterator().next().get());
        // Sixteen clicks, each with a single grape.
        for (int i = 0; i < 16; i++) use(pos, new ItemStack(Dratavia.FRUIT.get(grape).get()), false);
        for (int i = 0; i < 4; i++) {
            // Eight ticks on both sides before each stomp. The stomp itself is called on the
            // server's block entity, while the tub returned is the client's one at the same
            // position.
            for (int t = 0; t < 8; t++) tick();
            ((TubEntity) level.getBlockEntity(pos)).stomp();
        }
        return (TubEntity) mc.level.getBlockEntity(pos);
    }

    @Test
    void renderersLayersAndParticlesRunOnWhatTheServerSentTheClient() {
        join();
        BlockPos rack = new BlockPos(2, 1, 4), humidor = new BlockPos(6, 1, 4), cooler = new BlockPos(8, 1, 4),
                holder = new BlockPos(10, 1, 4), shelf = new BlockPos(2, 1, 6), bottle = new BlockPos(4, 1, 8), glass = new BlockPos(6, 1, 8);
        place(rack, Dratavia.RACKS.values().iterator().next().get());
        place(humidor, Dratavia.HUMIDOR.get());
        place(cooler, Dratavia.COOLER.get());
        place(holder, Dratavia.CIGAR_HOLDER.get());
        place(shelf, Dratavia.GLASS_SHELF.get());
        use(rack, new ItemStack(Dratavia.WINE.get("merlot").get()), false);
        use(humidor, new ItemStack(Dratavia.CIGAR.get()), false);
        use(cooler, new ItemStack(Dratavia.WINE.get("vodka").get()), false);
        ItemStack lit = new ItemStack(Dratavia.CIGAR.get());
        CigarItem.ignite(lit, level.getGameTime());
        use(holder, lit, false);
        use(shelf, new ItemStack(Dratavia.BEER_MUG.get()), false);
        // Sneaking on the floor below sets the rum bottle down at bottle.
        use(bottle.below(), new ItemStack(Dratavia.WINE.get("rum").get()), true);
        use(glass.below(), new ItemStack(Dratavia.SHOT_GLASS.get()), false);
        BlockPos tub = new BlockPos(4, 1, 4);
        stompedTub(tub, "grenache");
        // Both tags are saved with the server's registry access, so a mismatch comes from the
        // synced contents, not the lookups.
        for (BlockPos pos : List.of(rack, tub, humidor, cooler, holder, shelf, bottle, glass))
            assertEquals(level.getBlockEntity(pos).saveWithoutMetadata(level.registryAccess()),
                    mc.level.getBlockEntity(pos).saveWithoutMetadata(level.registryAccess()), "the client's copy at " + pos);
        // countParticles returns text, parsed here to a number.
        assertTrue(Integer.parseInt(mc.particleEngine.countParticles()) > 0, "the lit cigar in the holder smokes");

        // The player: drunk, a lit cigar put in the mouth, then drinking wine.
        for (int i = 0; i < 6; i++) AlcoholSystem.drink(server, 4);
        ItemStack cigar = new ItemStack(Dratavia.CIGAR.get());
        CigarItem.ignite(cigar, level.getGameTime());
        // Slot 1 is selected so the cigar is in the main hand for the sneaking use, then slot 0 is
        // selected again.
        server.getInventory().setItem(1, cigar);
        server.getInventory().selected = 1;
        server.setShiftKeyDown(true);
        server.gameMode.useItem(server, level, cigar, InteractionHand.MAIN_HAND);
        server.setShiftKeyDown(false);
        server.getInventory().selected = 0;
        // 600 ticks on both sides without rendering, for the drink and mouth cigar state to reach
        // the client.
        for (int i = 0; i < 600; i++) {
            level.tick(() -> true);
            mc.tick();
        }
        assertFalse(CigarMouthLayer.mouth(player.getId()).isEmpty(), "the mouth cigar reached the client");
        assertTrue(DrunkSkinEvents.showFace(player), "the drunk effect and state reached the client");
        Recording drawn = new Recording();
        // Draws the local player straight into a Recording, outside any frame, so the counted
        // types come from this render only.
        mc.getEntityRenderDispatcher().render(player, 0, 0, 0, 0, 0, new PoseStack(), drawn, 0xF000F0);
        assertEquals(2, Collections.frequency(drawn.types, RenderType.entityCutoutNoCull(player.getSkin().texture()).toString()),
                "the body, and the drunk face layer's head");

        // A customer and a barkeep holding a glass, spawned on the server: the client draws them in their painted skins.
        BarPatron patron = Dratavia.BAR_PATRON.get().create(level);
        // finalizeSpawn runs as for an event spawn, with no spawn data, before the mob is added to
        // the level.
        patron.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.ZERO), MobSpawnType.EVENT, null);
        patron.setDrunk(6);
        patron.moveTo(5.5, 1, 3.5, 0, 0);
        BarWorker worker = Dratavia.BAR_WORKER.get().create(level);
        worker.hire(new BlockPos(1, 1, 1), 3);
        worker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.BEER_MUG.get()));
        worker.moveTo(7.5, 1, 3.5, 0, 0);
        level.addFreshEntity(patron);
        level.addFreshEntity(worker);
        Recording frame = new Recording();
        // From here the client's frame buffer source records into frame, so tick's render fills
        // it.
        mc.renderBuffers().bufferSource().drawInto(frame);
        tick();
        // Both the patron's and the worker's skins are looked up under the dratavia patron/skin_
        // path.
        for (int skin : new int[]{patron.skin(), worker.skin()})
            assertTrue(frame.types.contains(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("dratavia", "patron/skin_" + skin)).toString()),
                    "painted skin " + skin);
        // The worker is looked up by id in the client level, so the renderer and model checked are
        // the client's.
        WorkerRenderer barkeep = (WorkerRenderer) mc.getEntityRenderDispatcher().getRenderer((BarWorker) mc.level.getEntity(worker.getId()));
        assertSame(HumanoidModel.ArmPose.ITEM, barkeep.getModel().rightArmPose, "the barkeep carries the glass");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.WINE.get("merlot").get()));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // Third person front renders the local player's own model in the frame, so that frame sets
        // its arm pose.
        mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        tick();
        PlayerRenderer renderer = (PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(player);
        // SIP.getValue() is compared by identity with the pose the model holds after the frame.
        assertSame(ArmPoses.SIP.getValue(), renderer.getModel().rightArmPose, "the drinking arm");
        player.stopUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.CIGAR.get()));
        tick();
        assertSame(ArmPoses.HOLD.getValue(), renderer.getModel().rightArmPose, "the arm holding a cigar");
        // Back in first person, drinking and an exhale run for ten frames; no assertion follows
        // them.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        tick();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dratavia.WINE.get("merlot").get()));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        CigarEffects.exhale(player.getId());
        for (int i = 0; i < 10; i++) tick();

        // A pump moves must through a pipe, and the client replays the flow over the next frames.
        BlockPos chest = new BlockPos(1, 1, 10), pump = new BlockPos(2, 1, 10), barrel = new BlockPos(4, 1, 10);
        place(chest, Blocks.CHEST);
        level.setBlock(pump, Dratavia.TRANSFER_PUMP.get().defaultBlockState().setValue(TransferPumpBlock.FACING, Direction.EAST), 3);
        place(new BlockPos(3, 1, 10), Dratavia.COPPER_PIPE.get());
        place(barrel, Dratavia.BARREL.get());
        ItemStack must = new ItemStack(Dratavia.MUST.get("merlot").get());
        ((Container) level.getBlockEntity(chest)).setItem(0, must.copy());
        int frames = 0;
        for (int i = 0; i < 20; i++) {
            // Cleared each frame so the count is of frames, not vertices: a frame counts if any
            // vertex has alpha 200 over the must's colour.
            frame.colors.clear();
            tick();
            if (frame.colors.contains(200 << 24 | PipeContents.liquidColor(must))) frames++;
        }
        assertFalse(((Container) level.getBlockEntity(barrel)).getItem(0).isEmpty(), "the pump moved the must");
        assertTrue(frames > 1, "the client drew the flow in the must's colour over " + frames + " frames");
    }

    @Test
    void tubJuiceTakesTheColourOfTheSyncedGrapesMust() {
        join();
        for (String grape : List.of("grenache", "merlot")) {
            // Grenache at x 4 and merlot at x 8, so the two tubs don't share a position.
            TubEntity tub = stompedTub(new BlockPos(grape.equals("merlot") ? 8 : 4, 1, 4), grape);
            Recording drawn = new Recording();
            // Rendered straight into a fresh Recording for this tub alone.
            mc.getBlockEntityRenderDispatcher().render(tub, 0, new PoseStack(), drawn);
            // Alpha 115 packed over the must's colour; exactly four vertices must carry it.
            int juice = 115 << 24 | PipeContents.liquidColor(new ItemStack(Dratavia.MUST.get(grape).get()));
            assertEquals(4, drawn.colors.stream().filter(c -> c == juice).count(), grape + " juice");
        }
    }
}
