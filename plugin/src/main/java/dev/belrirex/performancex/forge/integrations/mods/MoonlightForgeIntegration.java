/*
 * Gates the Moonlight integration on a marker class and holds two flags: whether it is enabled and
 * whether model updates are coordinated. tryEnable loads the class before reading either flag.
 * Each read uses the integration's section when present, else keys prefixed
 * "integrations.moonlight.". disable sets both back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MoonlightForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "moonlight";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Stays false until tryEnable reads it, and defaults to true when the key is missing.
     */
    private boolean coordinateModelUpdates = false;

    public MoonlightForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "moonlight";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // When this throws, coordinateModelUpdates keeps its false value and loaded is not set.
        Class.forName("net.mehvahdjukaar.moonlight.MoonlightPlugin");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.moonlight.enabled", true);
        coordinateModelUpdates = modConfig != null
                ? modConfig.getBoolean("coordinate_model_updates", true)
                : config.getBoolean("integrations.moonlight.coordinate_model_updates", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        coordinateModelUpdates = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean coordinateModelUpdates() {
        return coordinateModelUpdates;
    }
}
