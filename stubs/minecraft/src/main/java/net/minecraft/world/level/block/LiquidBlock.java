// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(String name, Fluid fluid) {
        super(name);
        this.fluid = fluid;
    }

    public Fluid fluid() { return fluid; }
}
