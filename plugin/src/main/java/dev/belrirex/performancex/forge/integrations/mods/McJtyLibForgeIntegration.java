/*
 * Loads McJtyLib's main class as a presence check, then stores the enabled flag and the RF machine
 * tile exclusion flag, which callers read through isLoaded and excludeRfMachineTiles. Each config
 * read first tries the integration's own section with a short key and falls back to the full
 * integrations.mcjtylib path in the root config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Only reports load state and exposes config flags.
 */
public final class McJtyLibForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mcjtylib";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean excludeRfMachineTiles = false;

    public McJtyLibForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "mcjtylib";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // If the class is absent the exception escapes before either field changes.
        Class.forName("mcjty.lib.McJtyLib");
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mcjtylib.enabled", true);
        // The field starts false, but a missing key yields true. The getter therefore flips to
        // true after tryEnable succeeds unless set otherwise.
        excludeRfMachineTiles = cfg != null
                ? cfg.getBoolean("exclude_rf_machine_tiles", true)
                : config.getBoolean("integrations.mcjtylib.exclude_rf_machine_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Resetting both fields returns the object to its constructed state, so a later tryEnable
        // starts fresh.
        excludeRfMachineTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeRfMachineTiles() {
        return excludeRfMachineTiles;
    }
}
