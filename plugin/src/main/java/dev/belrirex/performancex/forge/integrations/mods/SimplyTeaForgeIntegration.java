/*
 * Confirms one mod's main class is present, then reads an enabled flag and a switch for excluding
 * kettle tile entities. Both are set after a successful probe. disable sets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Simply Tea support.
 */
public final class SimplyTeaForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "simplytea";
    /**
     * Root config, used for both lookups when integrationConfig() returns null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;
    /**
     * True from construction until disable. A failed probe does not change it.
     */
    private boolean excludeKettleTiles = true;

    public SimplyTeaForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "simplytea";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws if the mod is missing, so neither setting below is updated.
        Class.forName("com.thevortex.simplytea.SimplyTea");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.simplytea.enabled", true);
        // Section key "exclude_kettle_tiles", or "integrations.simplytea.exclude_kettle_tiles" at
        // the root. A missing key means exclude.
        excludeKettleTiles = ic != null
                ? ic.getBoolean("exclude_kettle_tiles", true)
                : config.getBoolean("integrations.simplytea.exclude_kettle_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Cleared together with loaded, so a disabled integration requests no exclusion.
        excludeKettleTiles = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean excludeKettleTiles() { return excludeKettleTiles; }
}
