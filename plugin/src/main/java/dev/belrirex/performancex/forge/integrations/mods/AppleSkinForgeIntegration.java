package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * AppleSkin — exposes whether saturation updates should be skipped under lag.
 */
public final class AppleSkinForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "appleskin";

    private final ForgeConfig config;
    private boolean loaded = false;
    // Controls whether saturation updates are skipped under lag
    private boolean skipSaturationUpdatesOnLag = false;

    public AppleSkinForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()     { return ID; }
    @Override public String modId()  { return "appleskin"; }

    /**
     * Both flags are read after the class probe. The skip flag defaults to true once read,
     * although the field starts false.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        Class.forName("squeek.appleskin.AppleSkin");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.appleskin.enabled", true);
        skipSaturationUpdatesOnLag = icfg != null ? icfg.getBoolean("skip_saturation_updates_on_lag", true) : config.getBoolean("integrations.appleskin.skip_saturation_updates_on_lag", true);
    }

    /**
     * Clears both flags so a disabled integration never asks callers to skip saturation updates.
     */
    @Override public void disable() {
        super.disable();
        loaded = false;
        skipSaturationUpdatesOnLag = false;
    }

    /**
     * Reflects the "enabled" config value set in tryEnable.
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns true if saturation updates should be skipped during lag.
     */
    public boolean skipSaturationUpdatesOnLag() { return skipSaturationUpdatesOnLag; }
}
