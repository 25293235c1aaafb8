/*
 * Sets a loaded flag from configuration once the mod's main class has loaded; if loading fails,
 * ClassNotFoundException leaves tryEnable before the flag is set. disable calls the superclass
 * first, then clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OptimizelyForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "optimizely";

    private final ForgeConfig config;
    private boolean loaded = false;

    public OptimizelyForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "optimizely";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        Class.forName("net.optimizely.forge.Optimizely");
        // The root key integrations.optimizely.enabled is consulted only when integrationConfig
        // returned null; both paths default to true.
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.optimizely.enabled", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

}
