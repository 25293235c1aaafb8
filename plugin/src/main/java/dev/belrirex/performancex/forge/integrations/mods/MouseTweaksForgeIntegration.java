/*
 * Tracks whether the Mouse Tweaks integration is loaded. tryEnable loads the mod's main class and
 * then reads the enabled setting, from the integration's section or else from
 * "integrations.mousetweaks.enabled". disable clears the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MouseTweaksForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mousetweaks";
    private final ForgeConfig config;
    private boolean loaded = false;

    public MouseTweaksForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mousetweaks";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // Throwing here skips the read, so loaded remains false when the mod is absent.
        Class.forName("yalter.mousetweaks.MouseTweaks");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.mousetweaks.enabled", true);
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
