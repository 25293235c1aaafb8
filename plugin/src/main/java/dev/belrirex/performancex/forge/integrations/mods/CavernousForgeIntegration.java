package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CavernousForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cavernous";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CavernousForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cavernous"; }

    /**
     * loaded comes from "enabled" in the integration section, else from the full dotted key, and
     * defaults to true. It is set after the class lookup, so a throw leaves it false.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.cavernous.Cavernous");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cavernous.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
