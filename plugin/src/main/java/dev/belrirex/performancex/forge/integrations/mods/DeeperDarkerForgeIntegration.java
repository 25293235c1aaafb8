/*
 * Probes a Deeper Darker entry class and stores the enabled flag from the section or main config.
 * isLoaded reports that flag until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DeeperDarkerForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "deeperdarker";
    private final ForgeConfig config;
    private boolean loaded = false;

    public DeeperDarkerForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "deeperdarker"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // If this lookup fails, tryEnable throws before loaded is assigned.
        Class.forName("altimmersive.deeperdarker.DeeperDarker");
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.deeperdarker.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // The reset follows the base disable, so isLoaded returns false afterwards.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
