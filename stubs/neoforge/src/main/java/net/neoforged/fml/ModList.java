// Stand-in for NeoForge (not the real loader).
package net.neoforged.fml;

import java.util.Set;

/** The ids of the mods the loader found. */
public class ModList {
    private static ModList instance = new ModList(Set.of());
    private final Set<String> modIds;

    private ModList(Set<String> modIds) { this.modIds = modIds; }

    public static ModList get() { return instance; }

    public static void of(Set<String> modIds) { instance = new ModList(Set.copyOf(modIds)); }

    public boolean isLoaded(String modId) { return modIds.contains(modId); }
}
