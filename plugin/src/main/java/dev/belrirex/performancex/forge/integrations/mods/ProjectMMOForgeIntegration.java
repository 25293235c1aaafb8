/*
 * Tracks whether the Project MMO integration is active. The mod's main class must resolve and the
 * config flag must be true or unset for tryEnable to mark it loaded. disable clears that state
 * after the base class runs.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ProjectMMOForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "projectmmo";

    private final ForgeConfig config;

    /**
     * Starts false and becomes true only when tryEnable gets past the class lookup and the config
     * value is true or missing.
     */
    private boolean loaded = false;

    public ProjectMMOForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        Class.forName("harmonised.projectmmo.ProjectMMO");
        // Uses the section's "enabled" key if a section exists, otherwise the full dotted key
        // under the root config; the default is true.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) :
                 config.getBoolean("integrations.projectmmo.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after super.disable() so that isLoaded reports false if a later tryEnable fails
        // on the class lookup.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
