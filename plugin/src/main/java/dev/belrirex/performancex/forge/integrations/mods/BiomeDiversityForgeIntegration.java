/*
 * Biome Diversity integration registered under ID biomesoplenty2 but mod ID biomesoplenty:
 * tryEnable probes biomesoplenty.common.BiomesOPlenty, then reads the enabled and
 * spawn-coordination flags, and disable clears both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Biome Diversity. */
public final class BiomeDiversityForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "biomesoplenty2";

    private final ForgeConfig config;
    private boolean loaded = false;

    /** Coordinate biome entity spawning. */
    private boolean coordinateBiomeEntitySpawn = false;

    public BiomeDiversityForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "biomesoplenty"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("biomesoplenty.common.BiomesOPlenty");
        // Keys live under integrations.biomesoplenty2, the ID rather than the mod ID, so they stay
        // apart from the integrations.biomesoplenty settings.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.biomesoplenty2.enabled", true);
        // Config default is true although the field starts false, so the flag turns on after a
        // successful probe unless it is set to false.
        coordinateBiomeEntitySpawn = ic != null ? ic.getBoolean("coordinate_biome_entity_spawn", true) : config.getBoolean("integrations.biomesoplenty2.coordinate_biome_entity_spawn", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
        coordinateBiomeEntitySpawn = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean coordinateBiomeEntitySpawn() { return coordinateBiomeEntitySpawn; }
}
