// Stand-in for Minecraft's FeatureFlags: the stand-in has one, default, set of features.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet();

    private FeatureFlags() {}
}
