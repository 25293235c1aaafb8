/*
 * Records whether ModernFix is present and enabled. tryEnable loads the mod's main class, then
 * reads the enabled setting from the integration's section, or from
 * "integrations.modernfix.enabled" when no section exists. disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ModernFixForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "modernfix";
    private final ForgeConfig config;
    private boolean loaded = false;

    public ModernFixForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "modernfix";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // Throws when ModernFix is absent, so loaded is only set once the class has been found.
        Class.forName("org.embeddedt.modernfix.ModernFix");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.modernfix.enabled", true);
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
