/*
 * Loads the DecoBox entry class to confirm the mod, then stores the configured enabled flag.
 * isLoaded reads that flag until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DecoBoxForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "decobox";
    private final ForgeConfig config;
    private boolean loaded = false;

    public DecoBoxForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "decobox"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // The probe runs first, so a missing class throws and loaded keeps its earlier value.
        Class.forName("com.decobox.DecoBox");
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.decobox.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the base disable so isLoaded reports false.
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
