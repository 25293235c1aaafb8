package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * PerformanceX — Applied Energistics 2 (Fabric) integration.
 *
 * <p>Reads whether AE2 tile entities should be excluded, falling back to the
 * root config when no integration section is present.</p>
 */
public final class AE2FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "ae2";

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * Own reference, because the base class keeps its copy private.
     */
    private final FabricConfig config;
    private boolean excludeAE2TileEntities = true;

    public AE2FabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Probed first. If AE2 is absent this throws, and the flag keeps its default of true.
        Class.forName("appeng.api.IAEAddonEntrypoint");
        FabricConfig ic = integrationConfig();
        // Prefers the integration section. Without one, it reads the full path under the root
        // config. Both default to true.
        excludeAE2TileEntities = ic != null
                ? ic.getBoolean("exclude_ae2_tile_entities", true)
                : config.getBoolean("integrations.ae2.exclude_ae2_tile_entities", true);
        LOGGER.info("[PerformanceX] AE2 integration enabled (excludeAE2TileEntities=" + excludeAE2TileEntities + ")");
    }

    /**
     * @return {@code true} when AE2 tile entities should be excluded.
     */
    public boolean excludeAE2TileEntities() { return excludeAE2TileEntities; }
}
