/*
 * Enables only when a class loads, then reads one boolean flag from config and logs it; other code
 * reads the flag through excludeWaystonEntities().
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class WaystonesFabricIntegration extends AbstractFabricIntegration {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    public static final String ID = "waystones";

    /**
     * Kept alongside the superclass copy so the fallback lookup can use the full dotted key on the
     * root config.
     */
    private final FabricConfig config;

    /** Whether Waystones entities are excluded; read from the config when enabled. */
    private boolean excludeWaystonEntities = true;

    public WaystonesFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Runs before the config read, so a missing class throws here and the flag keeps its
        // default of true.
        Class.forName("net.blay09.mods.waystones.api.WaystonesAPI");

        FabricConfig ic = integrationConfig();
        // With no integration section, the key integrations.waystones.exclude_waystone_entities is
        // read from the root config instead; in either path a missing key gives true.
        excludeWaystonEntities = ic != null
                ? ic.getBoolean("exclude_waystone_entities", true)
                : config.getBoolean("integrations.waystones.exclude_waystone_entities", true);

        LOGGER.info("[PerformanceX] Waystones integration enabled"
                + " (excludeWaystonEntities=" + excludeWaystonEntities + ")");
    }

    public boolean excludeWaystonEntities() { return excludeWaystonEntities; }
}
