/*
 * Requires the Connected Glass main class to be loadable, then caches an enabled flag for
 * isLoaded. The flag comes from the integration section, or from
 * integrations.connectedglass.enabled when integrationConfig() returns null. disable resets it to
 * false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ConnectedGlassForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "connectedglass";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ConnectedGlassForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "connectedglass";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.supermartijn642.connectedglass.ConnectedGlass");
        // Reached only after a successful lookup. Both sources pass true as the default, so an
        // absent key counts as enabled.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.connectedglass.enabled", true);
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
