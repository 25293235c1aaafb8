/*
 * Tracks whether Biome Makeover is active and whether its entities should be skipped: tryEnable
 * loads the mod's class, then reads both flags, and disable resets them.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Biome Makeover. */
public final class BiomeMakeoverForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "biomemakeover";

    private final ForgeConfig config;
    private boolean loaded = false;

    /** Skip Biome Makeover entities. */
    private boolean skipBiomeEntities = false;

    public BiomeMakeoverForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "biomemakeover"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Presence probe comes first; on ClassNotFoundException both fields keep their current
        // values.
        Class.forName("party.lemons.biomemakeover.BiomeMakeover");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.biomemakeover.enabled", true);
        // Default true: with no section and no integrations.biomemakeover.skip_biome_entities key,
        // skipBiomeEntities() returns true once the probe succeeds, and false after disable.
        skipBiomeEntities = ic != null ? ic.getBoolean("skip_biome_entities", true) : config.getBoolean("integrations.biomemakeover.skip_biome_entities", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
        skipBiomeEntities = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean skipBiomeEntities() { return skipBiomeEntities; }
}
