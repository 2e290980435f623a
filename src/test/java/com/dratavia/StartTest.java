/*
 * Checks what loading the mod as a client leaves in the game's registries and in the creative tab.
 * The registry test compares the mod's registered objects with the built-in registries by id, then
 * creates a patron in a new level to check its attributes and that the client has a renderer for
 * it. The tab test builds the tab's contents and compares them with every item registered under
 * the dratavia namespace.
 */
package com.dratavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host loads the mod through its start. */
class StartTest {
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    /**
     * Builds an id in the dratavia namespace for the registry lookups below.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("dratavia", path); }

    @Test
    void loadingRegistersContentAttributesAndClientRenderers() {
        assertSame(Dratavia.KEG.get(), BuiltInRegistries.BLOCK.get(id("keg")));
        // The keg block and its item must share one id and be the very same objects the mod holds.
        assertSame(Dratavia.KEG.get().asItem(), BuiltInRegistries.ITEM.get(id("keg")));
        assertSame(Dratavia.CASH_REGISTER_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("cash_register")));
        assertSame(Dratavia.DRUNK.get(), BuiltInRegistries.MOB_EFFECT.get(id("drunk")));
        assertSame(Dratavia.POUR_SHAPELESS.get(), BuiltInRegistries.RECIPE_SERIALIZER.get(id("pour_shapeless")));
        assertNotNull(BuiltInRegistries.MENU.get(id("glass_shelf")));
        assertNotNull(BuiltInRegistries.PARTICLE_TYPE.get(id("cigar_smoke")));
        // Creating the patron needs its attributes to be registered, and a max health above 0
        // shows they are.
        var patron = Dratavia.BAR_PATRON.get().create(new ServerLevel(1));
        assertTrue(patron.getAttributeValue(Attributes.MAX_HEALTH) > 0);
        assertNotNull(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(patron));
    }

    @Test
    void creativeTabListsEveryItemButTheRetiredOnesOnce() {
        CreativeModeTab tab = Dratavia.TAB.get();
        // The contents are built with the default feature flags, the permission flag set to true,
        // and an empty registry access.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, RegistryAccess.EMPTY));
        List<Item> listed = tab.getDisplayItems().stream().map(s -> s.getItem()).toList();
        // The size equals the number of distinct items only if no item is listed twice.
        assertEquals(listed.size(), listed.stream().distinct().count(), "an item is listed twice");
        List<String> missing = new ArrayList<>();
        for (ResourceLocation item : BuiltInRegistries.ITEM.keySet())
            if (item.getNamespace().equals("dratavia") && !listed.contains(BuiltInRegistries.ITEM.get(item))) missing.add(item.getPath());
        // The expected value is a List, so the order in which keySet yields the ids matters as
        // well as which items are missing.
        assertEquals(List.of("raw_pale_lager_wort", "raw_pale_ale_wort", "raw_dark_lager_wort", "raw_wheat_beer_wort",
                "tequila_mash", "fermented_tequila_wash", "whiskey_mash", "fermented_whiskey_wash"), missing);
    }
}
