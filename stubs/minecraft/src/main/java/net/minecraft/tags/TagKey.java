// Stand-in for Minecraft (not the real game).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public class TagKey<T> {
    private final ResourceLocation location;

    public TagKey(ResourceLocation location) { this.location = location; }

}
