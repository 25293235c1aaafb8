/*
 * Decides the loaded state from a class probe followed by the enabled switch. isLoaded returns
 * that state. disable runs the superclass teardown and then clears it, so calling tryEnable again
 * is the way to restore it. Missing per-integration config falls back to
 * integrations.woodgood.enabled, default true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WoodGoodForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "woodgood";

    private final ForgeConfig config;
    /**
     * Example: with the class present and enabled set to false, loaded is false. With the class
     * absent, the lookup throws and loaded stays unchanged.
     */
    private boolean loaded = false;

    public WoodGoodForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig intConfig = integrationConfig();
        Class.forName("com.faboslav.woodgood.WoodGood");
        // loaded is set from the enabled setting after the class lookup. A failed lookup leaves it
        // false.
        loaded = intConfig != null
                ? intConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.woodgood.enabled", true);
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
