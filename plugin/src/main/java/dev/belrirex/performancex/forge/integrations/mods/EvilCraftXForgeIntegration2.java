/*
 * Looks up the EvilCraftX2 class and, when it resolves, stores whether the integration is enabled
 * so isLoaded can answer. The per-integration config is consulted first when integrationConfig()
 * is non-null; the global key integrations.evilcraftx2.enabled is the fallback, and a missing key
 * counts as true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * EvilCraftX2 integration (Forge).
 */
public final class EvilCraftXForgeIntegration2 extends AbstractForgeIntegration {
    public static final String ID = "evilcraftx2";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EvilCraftXForgeIntegration2(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "evilcraftx2";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before the flag is read.
        Class.forName("org.cyclops.evilcraftx.EvilCraftX2");
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.evilcraftx2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Resets the flag after the superclass teardown so a disabled integration does not report
        // itself as loaded.
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
