package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ThermalExpansionForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "thermal";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ThermalExpansionForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "thermal"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("cofh.thermal.core.ThermalCore");
        // loaded follows the enabled flag, default true, section before flat key. It is set after
        // the probe, so it stays false when the probe throws.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.thermal.enabled", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; }

    @Override
    public boolean isLoaded() { return loaded; }
}
