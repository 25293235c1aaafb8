/*
 * Controls whether the TerraBlender integration counts as loaded. tryEnable must load the mod's
 * main class before it reads the enabled setting from the integration section or the flat key;
 * disable clears the result.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TerraBlenderForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "terrablender_forge";
    
    /**
     * Read only through the flat "integrations.terrablender_forge.enabled" key, and only when
     * integrationConfig() returns null.
     */
    private final ForgeConfig config;
    private boolean loaded = false;

    public TerraBlenderForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    /**
     * id() and modId() return the same string.
     */
    @Override public String id() { return ID; }
    @Override public String modId() { return "terrablender_forge"; }

    @Override
    public void tryEnable() throws Throwable {
        // The section's "enabled" wins over "integrations.terrablender_forge.enabled"; defaults to
        // true.
        ForgeConfig integrationCfg = integrationConfig();
        // Throws ClassNotFoundException when the mod is not installed.
        Class.forName("com.telepathicgrunt.terrablender.TerraBlender");
        // Example: section present without an "enabled" key, so loaded becomes true.
        loaded = integrationCfg != null
                ? integrationCfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.terrablender_forge.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after super.disable(), so isLoaded is false until the next successful tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
