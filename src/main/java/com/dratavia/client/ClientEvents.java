/*
 * Registers the mod's client-side hooks on the mod event bus: a resource reload listener, particle
 * providers, item model properties, item tints, entity and block entity renderers, extra player
 * render layers and menu screens. The three client setup handlers each defer their property
 * registration through enqueueWork, so it runs on the main thread rather than during parallel mod
 * setup. Every item property lambda returns a float that item model overrides compare against to
 * pick a variant. Player renderers get two added layers, and their held-item layer is swapped in
 * place for a drinking one.
 */
package com.dratavia.client;

import com.dratavia.CigarItem;
import com.dratavia.CigarettePackItem;
import com.dratavia.Dratavia;
import com.dratavia.OnTheRocksItem;
import com.dratavia.PipeItem;
import com.dratavia.ShotGlassItem;
import com.dratavia.WineData;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(modid = "dratavia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {

    /** Drops cached head textures, patron skins and vision effects on resource reload. */
    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent e) {
        // The cast selects the single-method reload listener interface, so this lambda runs after
        // every resource reload, including the first. The head texture and patron skin caches are
        // cleared straight away, while the two vision closes are only queued.
        e.registerReloadListener((ResourceManagerReloadListener) mgr -> {
            DrunkHeadTextures.clear();
            PatronSkins.clear();
            // close on the render thread
            RenderSystem.recordRenderCall(HangoverVision::close);
            RenderSystem.recordRenderCall(DrunkVision::close);
        });
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent e) {
        // Binds each particle type to a provider built from its sprite set, so the sprites listed
        // for that particle are loaded and handed to it.
        e.registerSpriteSet(Dratavia.BUBBLE.get(), FermentationBubble.Provider::new);
        e.registerSpriteSet(Dratavia.CIGAR_SMOKE.get(), CigarSmoke.Provider::new);
    }

    @SubscribeEvent
    public static void cigarSetup(FMLClientSetupEvent e) {
        e.enqueueWork(() -> {
            // The burn property is shared by cigars and cigarettes and reports
            // CigarItem.burnStage, so one override scheme serves both models.
            for (var item : List.of(Dratavia.CIGAR, Dratavia.CIGARETTE))
                ItemProperties.register(item.get(),
                        ResourceLocation.fromNamespaceAndPath("dratavia", "burn"),
                        (stack, level, holder, seed) -> CigarItem.burnStage(stack));
        });
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        // The property names registered here (lit, drinking) differ from those in the other two
        // setup handlers, so the order in which the handlers run does not matter. For drinking, a
        // null holder reads 0, and the identity comparison with getUseItem means a second copy of
        // the same drink in the other hand also reads 0.
        e.enqueueWork(() -> {
            // lit state for cigars, cigarettes and pipes
            for (var smoke : List.of(Dratavia.CIGAR, Dratavia.CIGARETTE, Dratavia.PIPE))
                ItemProperties.register(smoke.get(),
                        ResourceLocation.fromNamespaceAndPath("dratavia", "lit"),
                        (stack, level, holder, seed) -> CigarItem.lit(stack) ? 1f : 0f);
            // set while the holder is drinking this very stack
            for (var drink : Dratavia.WINE.values())
                ItemProperties.register(drink.get(),
                        ResourceLocation.fromNamespaceAndPath("dratavia", "drinking"),
                        (stack, level, holder, seed) -> holder != null && holder.isUsingItem()
                                && holder.getUseItem() == stack ? 1f : 0f);
        });
    }

    @SubscribeEvent
    public static void barSetup(FMLClientSetupEvent e) {
        e.enqueueWork(() -> {
            ItemProperties.register(Dratavia.SHOT_GLASS.get(),
                    ResourceLocation.fromNamespaceAndPath("dratavia", "filled"),
                    (stack, level, holder, seed) -> ShotGlassItem.filled(stack) ? 1f : 0f);
            ItemProperties.register(Dratavia.PIPE.get(),
                    ResourceLocation.fromNamespaceAndPath("dratavia", "packed"),
                    (stack, level, holder, seed) -> PipeItem.packed(stack) ? 1f : 0f);
            // The count is divided by 20, so a pack holding 10 cigarettes reads 0.5 and an empty
            // one reads 0.
            ItemProperties.register(Dratavia.CIGARETTE_PACK.get(),
                    ResourceLocation.fromNamespaceAndPath("dratavia", "cigarettes"),
                    (stack, level, holder, seed) -> CigarettePackItem.count(stack) / 20f);
        });
    }

    @SubscribeEvent
    public static void colors(RegisterColorHandlersEvent.Item e) {
        // Only tint layer 0, the liquid, is coloured. The liquid colour is ORed with 0xFF000000 to
        // force full alpha, and every other layer, as well as an empty glass, gets opaque white,
        // which leaves its texture unchanged.
        e.register((stack, tint) -> tint == 0 && ShotGlassItem.filled(stack)
                ? 0xFF000000 | WineData.liquidColor(ShotGlassItem.type(stack)) : 0xFFFFFFFF,
                Dratavia.SHOT_GLASS.get());
        // Unlike the shot glass, this drink has no filled check: layer 0 is always tinted with the
        // colour of its type.
        e.register((stack, tint) -> tint == 0
                ? 0xFF000000 | WineData.liquidColor(OnTheRocksItem.type(stack)) : 0xFFFFFFFF,
                Dratavia.ON_THE_ROCKS.get());
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer(Dratavia.BOTTLE_ENTITY.get(), BottleRenderer::new);
        e.registerBlockEntityRenderer(Dratavia.HUMIDOR_ENTITY.get(), HumidorRenderer::new);
        e.registerBlockEntityRenderer(Dratavia.RACK_ENTITY.get(), RackRenderer::new);
        e.registerBlockEntityRenderer(Dratavia.TUB_ENTITY.get(), TubRenderer::new);
        e.registerBlockEntityRenderer(Dratavia.CIGAR_HOLDER_ENTITY.get(), CigarHolderRenderer::new);
        e.registerBlockEntityRenderer(Dratavia.SHOT_GLASS_ENTITY.get(), ShotGlassRenderer::new);
        e.registerBlockEntityRenderer(Dratavia.COOLER_ENTITY.get(), CoolerRenderer::new);

        // Molotovs are drawn as their flying item sprite, and seats get a renderer that draws
        // nothing.
        e.registerEntityRenderer(Dratavia.MOLOTOV_ENTITY.get(), ThrownItemRenderer::new);
        e.registerEntityRenderer(Dratavia.SEAT_ENTITY.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void barRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(Dratavia.BAR_PATRON.get(), PatronRenderer::new);
        e.registerEntityRenderer(Dratavia.BAR_WORKER.get(), WorkerRenderer::new);
        e.registerBlockEntityRenderer(Dratavia.GLASS_SHELF_ENTITY.get(), GlassShelfRenderer::new);
    }

    /** Swaps the player's held-item layer for the drinking one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void replaceHandLayer(PlayerRenderer renderer) {
        // Reads the private layers list of LivingEntityRenderer by reflection and changes it in
        // place. The exact class comparison skips subclasses of PlayerItemInHandLayer. Only the
        // first match is replaced, at the same index, so the drinking layer keeps the original's
        // place in the draw order. If no layer matches, the list is left as it was.
        List layers = (List) ObfuscationReflectionHelper.getPrivateValue(
                LivingEntityRenderer.class, renderer, "layers");
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getClass() == PlayerItemInHandLayer.class) {
                layers.set(i, new DrinkingItemLayer(renderer));
                return;
            }
        }
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers e) {
        // Visits each player skin model renderer and skips any that is absent. The two new layers
        // are appended after the existing ones, so they draw later.
        for (PlayerSkin.Model skin : e.getSkins()) {
            PlayerRenderer renderer = e.getSkin(skin);
            if (renderer == null) continue;
            renderer.addLayer(new DrunkFaceLayer(renderer));
            renderer.addLayer(new CigarMouthLayer(renderer));
            replaceHandLayer(renderer);
        }
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent e) {
        // Each menu type is bound to the constructor of its screen, which the client calls when
        // the server opens that menu.
        e.register(Dratavia.CASH_REGISTER_MENU.get(), CashRegisterScreen::new);
        e.register(Dratavia.PATRON_MENU.get(), PatronScreen::new);
        e.register(Dratavia.GLASS_SHELF_MENU.get(), GlassShelfScreen::new);
        e.register(Dratavia.SAFE_MENU.get(), SafeScreen::new);
        e.register(Dratavia.DIALOGUE_MENU.get(), DialogueScreen::new);
        e.register(Dratavia.BARREL_MENU.get(), BarrelScreen::new);
        e.register(Dratavia.MACHINE_MENU.get(), MachineScreen::new);
    }
}
