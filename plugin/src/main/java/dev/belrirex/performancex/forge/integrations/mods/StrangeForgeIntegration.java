/*
 * Reports whether the Strange integration is active. tryEnable probes the mod's main class by name
 * and then sets the loaded flag from config; isLoaded exposes that flag until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StrangeForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "strange";
    
    private final ForgeConfig config;
    /**
     * Starts false, and a first tryEnable that throws leaves it false, because the assignment
     * comes after the class probe.
     */
    private boolean loaded = false;

    public StrangeForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    /**
     * Both identifiers return the same string.
     */
    @Override public String id() { return ID; }
    @Override public String modId() { return "strange"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        // Throws ClassNotFoundException when the mod is not installed.
        Class.forName("svenhjol.strange.Strange");
        // The section's "enabled" value wins over "integrations.strange.enabled"; either defaults
        // to true.
        loaded = integrationCfg != null ? integrationCfg.getBoolean("enabled", true) : config.getBoolean("integrations.strange.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base class's own teardown, so isLoaded reads false until tryEnable
        // succeeds again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
