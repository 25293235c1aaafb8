/*
 * Gates the Structures Compass integration on two checks in order: the mod's main class must load,
 * and the resolved "enabled" setting must be true. isLoaded returns the result and disable clears
 * it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StructuresCompassForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "structurescompass";
    
    private final ForgeConfig config;
    /**
     * Initially false, and it stays false when tryEnable throws, since the assignment follows the
     * probe.
     */
    private boolean loaded = false;

    public StructuresCompassForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    /**
     * id() and modId() return the same string, "structurescompass".
     */
    @Override public String id() { return ID; }
    @Override public String modId() { return "structurescompass"; }

    @Override
    public void tryEnable() throws Throwable {
        // The section's "enabled" wins over "integrations.structurescompass.enabled"; both default
        // to true.
        ForgeConfig integrationCfg = integrationConfig();
        // Throws ClassNotFoundException when the mod is absent, before the flag is read.
        Class.forName("com.github.strikerrocker.structurescompass.StructuresCompass");
        loaded = integrationCfg != null
                ? integrationCfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.structurescompass.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base class disables, so isLoaded is false until the next successful
        // tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
