/*
 * Enables the Super Factory Manager integration only when its main class can be loaded and the
 * config allows it. The outcome lives in one flag that isLoaded reads and disable clears.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SuperFactoryManagerForgeIntegration extends AbstractForgeIntegration {
    /**
     * Same value as modId(), and also the segment used in the flat config key.
     */
    public static final String ID = "supfac";
    
    private final ForgeConfig config;
    private boolean loaded = false;

    public SuperFactoryManagerForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "supfac"; }

    @Override
    public void tryEnable() throws Throwable {
        // The section's "enabled" wins over "integrations.supfac.enabled"; defaults to true when
        // the key is missing.
        ForgeConfig integrationCfg = integrationConfig();
        // Throws when the mod's main class cannot be loaded.
        Class.forName("vswe.superfactorymanager.SuperFactoryManager");
        // Example: mod installed, no integration section and no flat key, so loaded becomes true.
        loaded = integrationCfg != null ? integrationCfg.getBoolean("enabled", true) : config.getBoolean("integrations.supfac.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the base class's disable, so isLoaded reads false until tryEnable succeeds
        // again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
