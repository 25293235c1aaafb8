/*
 * Integrates Yung's Extras: tryEnable first loads the mod's main class and only then reads the
 * enabled switch into loaded. isLoaded returns that flag, and disable runs the base cleanup and
 * then clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's Extras Forge ModIntegration.
 */
public final class YungsExtrasForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "yungsextras";

    private final ForgeConfig config;
    private boolean loaded = false;

    public YungsExtrasForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "yungsextras";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws before loaded is assigned, so a missing mod leaves the flag unchanged.
        Class.forName("com.yungnickyoung.minecraft.yungsextras.YungsExtras");
        // Uses enabled from the integration section, else integrations.yungsextras.enabled, with
        // true for a missing key.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.yungsextras.enabled", true);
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
