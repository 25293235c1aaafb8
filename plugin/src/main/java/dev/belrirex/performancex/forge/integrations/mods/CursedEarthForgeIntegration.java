/*
 * Loads the Cursed Earth entry class to confirm the mod exists, then takes the enabled flag from
 * the section or main config. isLoaded returns that flag until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CursedEarthForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cursedearth";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CursedEarthForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cursedearth"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // If this throws, the assignment below is skipped and loaded stays false on a first
        // attempt.
        Class.forName("io.github.moriyashiine.cursedearth.CursedEarth");
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.cursedearth.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Resetting here makes isLoaded false again until a later successful tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
