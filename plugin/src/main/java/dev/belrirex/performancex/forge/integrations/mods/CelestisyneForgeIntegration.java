package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CelestisyneForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "celestisyne";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CelestisyneForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "celestisyne"; }

    /**
     * Class.forName first throws if the mod class is absent, leaving loaded false. The enabled flag
     * is read after it and defaults to true.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.celestisyne.Celestisyne");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.celestisyne.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
