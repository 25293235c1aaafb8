package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TinkersCompanionForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "tinkerscompanion";

    private final ForgeConfig config;
    private boolean loaded = false;

    public TinkersCompanionForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "tinkerscompanion"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("slimeknights.tinkerscompanion.TinkersCompanion");
        // loaded follows the enabled flag, default true, section first and flat key otherwise. It
        // is set after the probe, so it stays false when the probe throws.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.tinkerscompanion.enabled", true);
    }

    @Override public void disable() { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }
}
