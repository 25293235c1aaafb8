// Stand-in for Minecraft (not the real game).
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) { this.location = location; }

    /**
     * Each call makes a new key that is equal only to itself, unlike the game, which interns keys
     * so the same name always gives the same key.
     */
    public static <T> ResourceKey<T> create(ResourceLocation location) { return new ResourceKey<>(location); }

    public ResourceLocation location() { return location; }

    @Override public String toString() { return location.toString(); }
}
