package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AppliedMekanisticsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "appliedmekanistics";

    private final ForgeConfig config;
    private boolean loaded = false;

    public AppliedMekanisticsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "appliedmekanistics"; }

    /**
     * Reads "enabled" from per-integration config when present, else from the global key,
     * defaulting to true. The class probe runs first and throws if absent.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        Class.forName("me.ramidzkh.mekaf.AppMek");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.appliedmekanistics.enabled", true);
    }

    /**
     * Clears loaded so isLoaded reports false after disabling.
     */
    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
