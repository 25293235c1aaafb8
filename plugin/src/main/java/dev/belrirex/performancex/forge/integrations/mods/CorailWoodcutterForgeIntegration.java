/*
 * Probes for the woodcutter's Forge common proxy class rather than a main mod class, then stores
 * an enabled flag for isLoaded. The flag comes from the integration section, or from
 * integrations.corailwoodcutter.enabled when integrationConfig() returns null. disable resets it
 * to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CorailWoodcutterForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "corailwoodcutter";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CorailWoodcutterForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "corailwoodcutter";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("corail31.woodcutter.init.ForgeCommonProxy");
        // Skipped when Class.forName throws, so loaded cannot become true without the proxy class
        // being present.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.corailwoodcutter.enabled", true);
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
