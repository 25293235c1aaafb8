/*
 * Combines a class-presence check with an enabled setting into the flag that isLoaded returns.
 * tryEnable loads the mod's main class and then reads enabled, from the integration section when
 * there is one, else from the global config; disable sets the flag back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RegionsUnexploredForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "regions_unexplored_forge";
    private final ForgeConfig config;
    private boolean loaded = false;

    public RegionsUnexploredForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is absent, before loaded is set.
        Class.forName("net.regions_unexplored.RegionsUnexplored");
        // The global key uses the full ID, suffix included:
        // integrations.regions_unexplored_forge.enabled, defaulting to true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.regions_unexplored_forge.enabled", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; }
    @Override
    public boolean isLoaded() { return loaded; }
}
