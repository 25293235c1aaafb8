// Stand-in for Minecraft (not the real game).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

/** Names each registered value. */
public class DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> names = new LinkedHashMap<>();

    public void register(ResourceLocation name, T value) {
        byName.put(name, value);
        names.put(value, name);
    }

    /**
     * An unregistered name or value gives null in this stub, unlike the game's defaulted registry,
     * which falls back to its default entry and key.
     */
    public ResourceLocation getKey(T value) { return names.get(value); }
    public T get(ResourceLocation name) { return byName.get(name); }
}
