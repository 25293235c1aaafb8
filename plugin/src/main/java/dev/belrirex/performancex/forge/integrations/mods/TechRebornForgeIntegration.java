/*
 * Sets the Tech Reborn integration's loaded flag in tryEnable, first confirming that the mod's
 * main class loads and then reading the enabled setting. isLoaded reports the flag and disable
 * resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TechRebornForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "techreborn";
    
    private final ForgeConfig config;
    /**
     * Stays false if the class probe throws, because the assignment never runs.
     */
    private boolean loaded = false;

    public TechRebornForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    /**
     * id() and modId() both return "techreborn".
     */
    @Override public String id() { return ID; }
    @Override public String modId() { return "techreborn"; }

    @Override
    public void tryEnable() throws Throwable {
        // The section's "enabled" wins over "integrations.techreborn.enabled"; both default to
        // true.
        ForgeConfig integrationCfg = integrationConfig();
        // Throws ClassNotFoundException when the mod is absent, before the flag is read.
        Class.forName("techreborn.TechReborn");
        // Example: no section and "integrations.techreborn.enabled" set to false, so loaded
        // becomes false.
        loaded = integrationCfg != null
                ? integrationCfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.techreborn.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the base class disables, so callers see false until tryEnable succeeds
        // again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
