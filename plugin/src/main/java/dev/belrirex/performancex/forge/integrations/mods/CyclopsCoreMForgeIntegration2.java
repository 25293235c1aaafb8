/*
 * Probes a second CyclopsCore entry class under its own id and config path, then stores the
 * enabled flag that isLoaded reports.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CyclopsCoreMForgeIntegration2 extends AbstractForgeIntegration {
    public static final String ID = "cyclopscorem2";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CyclopsCoreMForgeIntegration2(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cyclopscorem2"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // The probe precedes the flag assignment, so a failed lookup leaves loaded unchanged.
        Class.forName("org.cyclops.cyclopscore.CyclopsCore2");
        // The fallback key sits under integrations.cyclopscorem2, separate from the first
        // CyclopsCore integration's key.
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.cyclopscorem2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
