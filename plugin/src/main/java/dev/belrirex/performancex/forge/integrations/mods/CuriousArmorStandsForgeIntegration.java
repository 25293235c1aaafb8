/*
 * Probes for the Curious Armor Stands entry class and stores the configured enabled flag. isLoaded
 * reports that flag until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CuriousArmorStandsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "curiousarmorstands";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CuriousArmorStandsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "curiousarmorstands"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig sectionConfig = integrationConfig();
        // The probe runs before the flag is set, so a missing class throws here and loaded keeps
        // its previous value instead of becoming true.
        Class.forName("top.theillusivec4.curiousarmorstands.CuriousArmorStands");
        // The section's bare "enabled" key is used when a section exists, otherwise the dotted key
        // in the main config; both default to true.
        loaded = sectionConfig != null
            ? sectionConfig.getBoolean("enabled", true)
            : config.getBoolean("integrations.curiousarmorstands.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
