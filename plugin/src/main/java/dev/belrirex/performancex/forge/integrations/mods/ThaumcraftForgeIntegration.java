package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ThaumcraftForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "thaumcraft";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ThaumcraftForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "thaumcraft"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("thaumcraft.common.ThaumcraftMod");
        // loaded mirrors the enabled flag, default true, section first and flat key otherwise. It
        // is assigned after the class probe, so it stays false when the probe throws.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.thaumcraft.enabled", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; }

    @Override
    public boolean isLoaded() { return loaded; }
}
