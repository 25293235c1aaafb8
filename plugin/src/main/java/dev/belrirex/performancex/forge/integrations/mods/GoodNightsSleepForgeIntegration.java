/*
 * Reports whether the GoodNightsSleep integration is active: tryEnable resolves the mod's main
 * class and then stores the enabled setting, isLoaded returns it, and disable resets it to false
 * after the base cleanup.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GoodNightsSleepForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "goodnightssleep";

    /**
     * False until tryEnable completes; for example a section holding enabled: false, or no section
     * plus integrations.goodnightssleep.enabled set false, leaves it false even with the mod
     * installed.
     */
    private boolean loaded = false;

    public GoodNightsSleepForgeIntegration(final ForgeConfig config) {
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

    /**
     * Reads enabled from the section when present, else from integrations.goodnightssleep.enabled.
     * It defaults to true.
     */
    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Throws ClassNotFoundException when this class is not on the classpath.
        Class.forName("r.r.goodnightssleep.GoodNightsSleep");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.goodnightssleep.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
