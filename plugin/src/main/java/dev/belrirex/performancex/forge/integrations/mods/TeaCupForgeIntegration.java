/*
 * Decides whether the TeaCup integration is active by loading the mod's main class and then
 * reading its enabled setting. isLoaded exposes the result and disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TeaCupForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "teacup";
    
    private final ForgeConfig config;
    /**
     * False until tryEnable completes without throwing.
     */
    private boolean loaded = false;

    public TeaCupForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    /**
     * Both identifiers return "teacup".
     */
    @Override public String id() { return ID; }
    @Override public String modId() { return "teacup"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        // Throws when the mod's main class cannot be loaded.
        Class.forName("com.teamresourceful.teacup.TeaCup");
        // The section's "enabled" wins over "integrations.teacup.enabled"; defaults to true.
        loaded = integrationCfg != null ? integrationCfg.getBoolean("enabled", true) : config.getBoolean("integrations.teacup.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base class's disable runs, so isLoaded reads false until re-enabled.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
