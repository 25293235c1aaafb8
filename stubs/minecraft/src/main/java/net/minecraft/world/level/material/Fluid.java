// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final TagKey<Fluid> tag;

    public Fluid(TagKey<Fluid> tag) { this.tag = tag; }

    public boolean is(TagKey<Fluid> tag) { return this.tag == tag; }
}
