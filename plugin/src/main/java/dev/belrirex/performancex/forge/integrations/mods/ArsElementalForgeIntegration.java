/*
 * Tracks two flags for one mod. tryEnable probes for its main class, then reads an enabled flag
 * and a summon-protection flag from the per-integration config, or from global
 * "integrations.ars_elemental." keys when that config is null. isLoaded and
 * protectElementalSummons expose the flags, and disable resets both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ArsElementalForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ars_elemental";

    private final ForgeConfig config;
    private boolean loaded = false;
    // Whether elemental summons are protected
    private boolean protectElementalSummons = false;

    public ArsElementalForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "ars_elemental"; }

    /**
     * Both flags are read after the class probe. Protection defaults to true once read, although
     * the field starts false.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // Because the probe comes first, a missing class throws out of tryEnable before either
        // flag is touched.
        Class.forName("alexthw.ars_elemental.ArsElemental");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.ars_elemental.enabled", true);
        // With no configured value this becomes true, so protection is on after a successful
        // enable.
        protectElementalSummons = icfg != null ? icfg.getBoolean("protect_elemental_summons", true) : config.getBoolean("integrations.ars_elemental.protect_elemental_summons", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
        protectElementalSummons = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
    public boolean protectElementalSummons() {
        return protectElementalSummons;
    }
}
