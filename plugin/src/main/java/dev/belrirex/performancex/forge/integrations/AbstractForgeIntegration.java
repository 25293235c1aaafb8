/*
 * Holds a loaded flag and a per-integration config section shared by mod integrations. initConfig
 * fetches the section keyed by id(), subclasses read it in tryEnable, and disable clears both.
 */
package dev.belrirex.performancex.forge.integrations;

import dev.belrirex.performancex.forge.ForgeConfig;

public abstract class AbstractForgeIntegration implements ForgeIntegration {
    protected volatile boolean loaded = false;
    private ForgeConfig integrationConfig;

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public abstract void tryEnable() throws Throwable;

    public void disable() {
        this.loaded = false;
        this.integrationConfig = null;
    }

    public void initConfig(ForgeConfig rootConfig) {
        this.integrationConfig = rootConfig.modIntegrationConfig(id());
    }

    protected ForgeConfig integrationConfig() {
        return integrationConfig;
    }

    /**
     * For "mob_clear" this reads "modules.mob_clear". A missing key counts as protected, and so
     * does having no section.
     */
    public boolean isProtectedInModule(String moduleName) {
        if (integrationConfig == null) return true;
        return integrationConfig.getBoolean("modules." + moduleName, true);
    }
}
