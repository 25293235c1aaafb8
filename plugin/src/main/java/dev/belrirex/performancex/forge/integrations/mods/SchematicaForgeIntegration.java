/*
 * Probes for one mod's main class and stores whether its integration is enabled. The flag is set
 * only after the class loads, is cleared again by disable, and is exposed through isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Schematica.
 */
public final class SchematicaForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "schematica";
    /**
     * Fallback config, consulted only when no per-integration section exists.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public SchematicaForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "schematica";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // If the class is missing this throws, and the assignment below never runs.
        Class.forName("com.github.lunatrius.schematica.Schematica");
        // An absent key defaults to true, so a present mod is treated as enabled unless it is
        // turned off.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.schematica.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
