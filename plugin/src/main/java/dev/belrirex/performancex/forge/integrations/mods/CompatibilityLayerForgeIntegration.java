/*
 * Checks that the CompatibilityLayer main class is loadable, then keeps an enabled flag that
 * isLoaded returns. The flag is taken from the integration section, or from
 * integrations.compatibilitylayer.enabled if integrationConfig() returns null. disable puts it
 * back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CompatibilityLayerForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "compatibilitylayer";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CompatibilityLayerForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "compatibilitylayer";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.github.compatibilitylayer.CompatibilityLayer");
        // Only runs after Class.forName succeeds. The true default means a missing key enables the
        // integration.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.compatibilitylayer.enabled", true);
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
