package com.dratavia;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Adds the mod's wild crops to existing biomes through Fabric's biome modification API.
 * FabricHooks.initialize calls this last.
 */
public final class WildPlantGeneration {
    /**
     * Each addFeature pairs biome keys with one dratavia placed feature, all in generation step
     * field_13178. Biomes overlap on purpose of the lists: plains receives barley, chardonnay and
     * tobacco; forest receives hops and merlot; taiga receives hops and pinot noir; savanna
     * receives grenache and tobacco. includeByKey takes any number of keys, so spreading a plant
     * to another biome means adding one more key to its list. The biome and feature IDs are plain
     * strings, so a typo is not caught at compile time.
     */
    public static void register() {
        // Wild Barley - plains and meadow
        BiomeModifications.addFeature(
            BiomeSelectors.includeByKey(
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:plains")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:meadow"))
            ),
            class_2893.class_2895.field_13178,
            class_5321.method_29179(class_7924.field_41245, class_2960.method_60654("dratavia:wild_barley"))
        );

        // Wild Chardonnay
        BiomeModifications.addFeature(
            BiomeSelectors.includeByKey(
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:plains")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:meadow"))
            ),
            class_2893.class_2895.field_13178,
            class_5321.method_29179(class_7924.field_41245, class_2960.method_60654("dratavia:wild_chardonnay_bush"))
        );

        // Wild Grenache
        BiomeModifications.addFeature(
            BiomeSelectors.includeByKey(
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:savanna")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:savanna_plateau")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:windswept_savanna"))
            ),
            class_2893.class_2895.field_13178,
            class_5321.method_29179(class_7924.field_41245, class_2960.method_60654("dratavia:wild_grenache_bush"))
        );

        // Wild Hops
        BiomeModifications.addFeature(
            BiomeSelectors.includeByKey(
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:forest")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:taiga")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:swamp"))
            ),
            class_2893.class_2895.field_13178,
            class_5321.method_29179(class_7924.field_41245, class_2960.method_60654("dratavia:wild_hops"))
        );

        // Wild Merlot
        BiomeModifications.addFeature(
            BiomeSelectors.includeByKey(
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:forest")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:flower_forest")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:birch_forest"))
            ),
            class_2893.class_2895.field_13178,
            class_5321.method_29179(class_7924.field_41245, class_2960.method_60654("dratavia:wild_merlot_bush"))
        );

        // Wild Pinot Noir
        BiomeModifications.addFeature(
            BiomeSelectors.includeByKey(
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:dark_forest")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:old_growth_birch_forest")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:taiga"))
            ),
            class_2893.class_2895.field_13178,
            class_5321.method_29179(class_7924.field_41245, class_2960.method_60654("dratavia:wild_pinot_noir_bush"))
        );

        // Wild Tobacco
        BiomeModifications.addFeature(
            BiomeSelectors.includeByKey(
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:savanna")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:plains")),
                class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("minecraft:sparse_jungle"))
            ),
            class_2893.class_2895.field_13178,
            class_5321.method_29179(class_7924.field_41245, class_2960.method_60654("dratavia:wild_tobacco"))
        );
    }
}
