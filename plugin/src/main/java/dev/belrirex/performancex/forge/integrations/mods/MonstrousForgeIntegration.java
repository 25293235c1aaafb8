/*
 * Sets a loaded flag for the Monstrous integration once its main class is found and the enabled
 * setting permits it. That setting comes from the integration's own section, or from
 * "integrations.monstrous.enabled" otherwise. disable clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MonstrousForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "monstrous";
    private final ForgeConfig config;
    private boolean loaded = false;

    public MonstrousForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "monstrous";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // Throwing here skips the assignment below, so isLoaded keeps reporting false.
        Class.forName("com.monstrous.Monstrous");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.monstrous.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
