/*
 * Confirms the CyclopsCore entry class exists and records the enabled setting. isLoaded returns
 * that setting until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CyclopsCoreMForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cyclopscore";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CyclopsCoreMForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cyclopscore"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // If the class is missing, tryEnable throws here and loaded is never set to true.
        Class.forName("org.cyclops.cyclopscore.CyclopsCore");
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.cyclopscore.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // After the base disable runs, this reset makes isLoaded false.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
