/*
 * Gates the integration on the presence of the mod's constants class and on an enabled switch.
 * tryEnable resolves the switch from the per-integration section if integrationConfig() returns
 * one, otherwise from integrations.wilderworld.enabled, defaulting to true in both cases. isLoaded
 * returns the stored result, and disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WilderWorldForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "wilderworld";

    private final ForgeConfig config;
    private boolean loaded = false;

    public WilderWorldForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig intConfig = integrationConfig();
        Class.forName("net.frozenblock.wilderwild.WWConstants");
        // loaded is set after the class lookup. It reflects the enabled setting once the lookup
        // passed.
        loaded = intConfig != null
                ? intConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.wilderworld.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the superclass disable, so a disabled instance reports not loaded.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
