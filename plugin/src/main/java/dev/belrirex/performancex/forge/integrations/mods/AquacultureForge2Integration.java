/*
 * Tracks two flags for one mod: tryEnable probes for the mod's main class, then reads an enabled
 * flag and a fish-protection flag from the per-integration config or, when that is null, from
 * global "integrations.aquaculture2." keys. Callers read the flags through isLoaded and
 * protectFishEntities, and disable resets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AquacultureForge2Integration extends AbstractForgeIntegration {

    public static final String ID = "aquaculture2";

    private final ForgeConfig config;
    private boolean loaded = false;
    // Whether Aquaculture fish entities are protected
    private boolean protectFishEntities = false;

    public AquacultureForge2Integration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() {
        return ID;
    }
    @Override public String modId() {
        return "aquaculture2";
    }

    /**
     * Both flags are read after the class probe. Protection defaults to true once read, although
     * the field starts false.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // The probe runs before either read, so a missing class throws ClassNotFoundException out
        // of tryEnable and both fields keep their earlier values.
        Class.forName("com.teammetallurgy.aquaculture.Aquaculture");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.aquaculture2.enabled", true);
        // With no per-integration config and no global key set, this yields true, so a successful
        // enable turns protection on by default.
        protectFishEntities = icfg != null ? icfg.getBoolean("protect_fish_entities", true) : config.getBoolean("integrations.aquaculture2.protect_fish_entities", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
        protectFishEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
    public boolean protectFishEntities() {
        return protectFishEntities;
    }
}
