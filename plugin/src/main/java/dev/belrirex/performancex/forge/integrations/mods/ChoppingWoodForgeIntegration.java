package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChoppingWoodForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "choppingwood";
    private final ForgeConfig config;
    private boolean loaded = false;

    public ChoppingWoodForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "choppingwood"; }

    /**
     * Without an integration section, the global key "integrations.choppingwood.enabled" is read;
     * both forms default to true. This happens after Class.forName, so loaded is not set if that
     * call throws.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.ofek.choppingwood.ChoppingWood");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.choppingwood.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
