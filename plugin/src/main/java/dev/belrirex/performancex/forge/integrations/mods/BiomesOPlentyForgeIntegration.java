/*
 * Biomes O' Plenty hook under ID biomesoplenty: tryEnable loads biomesoplenty.core.BiomesOPlenty
 * and stores the enabled setting in loaded, read by isLoaded and cleared by disable; it shares its
 * mod ID with the biomesoplenty2 integration but probes a different class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Biomes O' Plenty. */
public final class BiomesOPlentyForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "biomesoplenty";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BiomesOPlentyForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "biomesoplenty"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("biomesoplenty.core.BiomesOPlenty");
        // Uses integrations.biomesoplenty.enabled only when integrationConfig() returns null; a
        // missing key yields true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.biomesoplenty.enabled", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
