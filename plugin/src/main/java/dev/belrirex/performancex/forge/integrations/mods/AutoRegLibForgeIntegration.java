/*
 * Sets loaded once the mod's main class has been found and the enabled flag allows it. The flag is
 * read per-integration or from the global key, with true as the default, and disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AutoRegLibForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "autoreglib";

    private final ForgeConfig config;
    private boolean loaded = false;

    public AutoRegLibForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "autoreglib"; }

    /**
     * Reads "enabled" from per-integration config, else from the global key, defaulting to true.
     * The probe runs first and throws if absent.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // A missing class throws here, before loaded can be assigned.
        Class.forName("vazkii.arl.AutoRegLib");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.autoreglib.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the base disable, so isLoaded returns false afterwards.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
