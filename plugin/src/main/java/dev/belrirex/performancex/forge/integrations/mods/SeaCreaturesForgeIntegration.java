/*
 * Confirms that one mod is present, then reads two switches: whether the integration is enabled,
 * and whether its sea creature entities should be protected. Both values are set in tryEnable only
 * after the class probe succeeds. Both are reset to false in disable, and each has its own
 * accessor.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for BetterAnimalsPlus SeaCreatures support.
 */
public final class SeaCreaturesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "seacreatures";
    /**
     * Root config, used for both lookups when integrationConfig() yields null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;
    /**
     * Stays false until a successful tryEnable, so callers see no protection while the mod is
     * absent.
     */
    private boolean protectSeaCreatureEntities = false;

    public SeaCreaturesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "seacreatures";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is missing, which skips both flag assignments below.
        Class.forName("com.itsmeow.betteranimalsplus.SeaCreatures");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.seacreatures.enabled", true);
        // Same fallback as the enabled flag: the short key in the integration's section, else the
        // dotted root path. Both default to true.
        protectSeaCreatureEntities = ic != null
                ? ic.getBoolean("protect_sea_creature_entities", true)
                : config.getBoolean("integrations.seacreatures.protect_sea_creature_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Cleared together with loaded, so a disabled integration never reports protection.
        protectSeaCreatureEntities = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean protectSeaCreatureEntities() { return protectSeaCreatureEntities; }
}
