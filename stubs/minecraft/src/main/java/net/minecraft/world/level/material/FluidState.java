// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean is(TagKey<Fluid> tag) { return fluid != null && fluid.is(tag); }
}
