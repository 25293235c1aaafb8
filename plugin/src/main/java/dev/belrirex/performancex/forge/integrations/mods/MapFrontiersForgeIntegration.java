package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Probe-only: locates the MapFrontiers main class and reports whether
 * the mod is present.
 */
public final class MapFrontiersForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mapfrontiers";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean protectFrontierMarkerEntities = false;

    public MapFrontiersForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "mapfrontiers";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // Throws ClassNotFoundException when MapFrontiers is absent.
        Class.forName("games.alejandrocoria.mapfrontiers.MapFrontiers");
        // The section's "enabled" key wins; without a section the dotted root key is read. Both
        // default to true.
        loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mapfrontiers.enabled", true);
        // The field starts false, but a missing key yields true. The getter is false before
        // tryEnable and true after it succeeds unless configured otherwise.
        protectFrontierMarkerEntities = cfg != null
                ? cfg.getBoolean("protect_frontier_marker_entities", true)
                : config.getBoolean("integrations.mapfrontiers.protect_frontier_marker_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Both flags drop to false, so callers see no marker protection after disable.
        protectFrontierMarkerEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectFrontierMarkerEntities() {
        return protectFrontierMarkerEntities;
    }
}
