/*
 * Tracks whether the "structure_gel" integration is on. tryEnable checks that the mod's main class
 * loads, then takes the enabled flag from the integration section or from the flat config key, and
 * isLoaded reports it until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StructureGelAPIForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "structure_gel";
    
    /**
     * Consulted only when integrationConfig() returns null.
     */
    private final ForgeConfig config;
    private boolean loaded = false;

    public StructureGelAPIForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "structure_gel"; }

    @Override
    public void tryEnable() throws Throwable {
        // The section's "enabled" wins over "integrations.structure_gel.enabled"; defaults to
        // true.
        ForgeConfig integrationCfg = integrationConfig();
        // Probes the same main class as StructureGelForgeIntegration, but under the id
        // "structure_gel"; throws if absent.
        Class.forName("com.legacy.structure_gel.StructureGelMod");
        // Reached only after the class probe succeeds; a probe that throws leaves loaded at its
        // previous value, which is false at first.
        loaded = integrationCfg != null
                ? integrationCfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.structure_gel.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after super.disable(), so callers see false until the next successful tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
