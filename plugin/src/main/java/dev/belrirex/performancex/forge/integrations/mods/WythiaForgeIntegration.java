/*
 * Sets loaded to the enabled setting once the mod's main class resolves, exposes it through
 * isLoaded, and resets it in disable after the superclass call. The enabled value is looked up in
 * the per-integration section first, then under integrations.wythia.enabled, with true as default.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WythiaForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "wythia";

    private final ForgeConfig config;
    /**
     * False until a tryEnable call completes. A repeated tryEnable overwrites it with the current
     * setting.
     */
    private boolean loaded = false;

    public WythiaForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig intConfig = integrationConfig();
        Class.forName("com.wythia.Wythia");
        // loaded is set from the enabled setting after the class lookup. A failed lookup leaves it
        // false.
        loaded = intConfig != null
                ? intConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.wythia.enabled", true);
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
