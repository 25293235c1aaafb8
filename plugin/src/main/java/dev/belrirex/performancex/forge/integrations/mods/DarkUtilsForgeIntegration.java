/*
 * Probes for the Dark Utils entry class, then reads an enabled flag and a filter-tile protection
 * flag from the section or main config. Callers query them through isLoaded and
 * protectFilterTiles, and disable turns both off.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DarkUtilsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "darkutils";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, is replaced by the config value on a successful enable, and becomes false after
     * disable.
     */
    private boolean protectFilterTiles = true;

    public DarkUtilsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "darkutils"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // A missing class throws before either flag is read, so neither field changes.
        Class.forName("net.darkhax.darkutils.DarkUtils");
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.darkutils.enabled", true);

        // This is read independently of loaded, so protection can be on while the enabled flag is
        // off.
        this.protectFilterTiles = sectionConfig != null
            ? sectionConfig.getBoolean("protect_filter_tiles", true)
            : config.getBoolean("integrations.darkutils.protect_filter_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Unlike the initial value, disable leaves protection off rather than true.
        protectFilterTiles = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean protectFilterTiles() {
        return this.protectFilterTiles;
    }
}
