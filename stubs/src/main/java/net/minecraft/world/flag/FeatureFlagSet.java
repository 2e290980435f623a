// Stand-in for Minecraft's FeatureFlagSet: features are not toggled in the stand-in.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
