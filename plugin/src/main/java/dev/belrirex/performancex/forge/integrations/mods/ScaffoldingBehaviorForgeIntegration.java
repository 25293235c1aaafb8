/*
 * Detects whether one particular mod is installed and records whether its integration is switched
 * on. tryEnable probes for the mod's main class, then reads an enabled flag. disable clears the
 * flag, and isLoaded reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for ScaffoldingBehavior.
 */
public final class ScaffoldingBehaviorForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "scaffoldingbehavior";
    /**
     * Root config. It is read only when integrationConfig() returns null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public ScaffoldingBehaviorForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "scaffoldingbehavior";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Class.forName throws when the class is absent. That exception leaves loaded untouched,
        // so it stays false after construction or disable.
        Class.forName("com.scaffoldingbehavior.ScaffoldingBehavior");
        // Prefers the "enabled" key of the integration's own section and otherwise falls back to
        // the full dotted path in the root config. A missing key counts as enabled.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.scaffoldingbehavior.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
