/*
 * Reports Mekanism as loaded when its main class resolves and the enabled setting allows it,
 * reading integrations.mekanism.enabled from the root config if no per-integration section exists.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MekanismForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mekanism";

    private final ForgeConfig config;
    private boolean loaded = false;

    public MekanismForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "mekanism";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        Class.forName("mekanism.common.Mekanism");
        // Default true: with the class present and no key set, the integration counts as loaded.
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mekanism.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared so isLoaded is false after disable, whatever the config said.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
