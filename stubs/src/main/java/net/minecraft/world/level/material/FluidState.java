// Stand-in for Minecraft's FluidState: the fluid in a block and whether it is a source.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY, false);
    public static final FluidState WATER = new FluidState(Fluid.WATER, true);
    public static final FluidState LAVA = new FluidState(Fluid.LAVA, true);
    private final Fluid fluid;
    private final boolean source;

    private FluidState(Fluid fluid, boolean source) { this.fluid = fluid; this.source = source; }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluid.EMPTY; }
    public boolean isSource() { return source; }

    /** The fluid tags name their fluid ("minecraft:water" holds water). */
    public boolean is(TagKey<Fluid> tag) { return !isEmpty() && tag.location().getPath().equals(fluid.name()); }
}
