/*
 * Detects the EvilCraft 2 main class by name and records whether the integration is switched on,
 * which isLoaded then reports. The flag comes from integrationConfig() when that returns non-null,
 * otherwise from the global key integrations.evilcraft2.enabled; both default to true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * EvilCraft 2 integration (Forge).
 */
public final class EvilCraft2ForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "evilcraft2";

    private final ForgeConfig config;
    /**
     * Stays false unless tryEnable gets past the class lookup, so isLoaded is false before
     * enabling and after a failed detection.
     */
    private boolean loaded = false;

    public EvilCraft2ForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "evilcraft2";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // If the class is absent, ClassNotFoundException propagates out of tryEnable before the
        // flag is read.
        Class.forName("org.cyclops.evilcraft2.EvilCraft2");
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.evilcraft2.enabled", true);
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
