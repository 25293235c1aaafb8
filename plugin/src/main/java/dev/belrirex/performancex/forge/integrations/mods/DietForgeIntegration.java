/*
 * Confirms the Diet mod by loading its entry class and then records the configured enabled flag.
 * isLoaded exposes that flag until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DietForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "diet";
    private final ForgeConfig config;
    private boolean loaded = false;

    public DietForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "diet"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // Runs before the config read, so an absent mod leaves loaded unchanged.
        Class.forName("top.theillusivec4.diet.Diet");
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.diet.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared so isLoaded is false until the next successful tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
