// Stand-in for Minecraft's PlacedFeature: a placed feature read from the mod's data; world generation is the engine's and is not run.
package net.minecraft.world.level.levelgen.placement;

import com.google.gson.JsonElement;

public record PlacedFeature(JsonElement json) {
}
