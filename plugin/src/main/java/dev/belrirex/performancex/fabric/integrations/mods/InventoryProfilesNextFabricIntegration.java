/*
 * Reads one boolean setting on enable, checks that the target mod's class can be loaded, and
 * exposes the setting through a getter. The integration's own config section is used when one
 * exists, otherwise a full dotted key on the shared config, and disable puts the value back to its
 * default of true.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * Compatibility bridge for Inventory Profiles Next.
 * Provides a config-gated toggle for deferring sort scans under lag.
 */
public final class InventoryProfilesNextFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "inventoryprofilesnext";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    /**
     * Starts true and returns to true on disable, so callers see true before enable and after
     * disable.
     */
    private boolean deferSortScansOnLag = true;

    public InventoryProfilesNextFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig integrationCfg = integrationConfig();
        // A section that lacks the key yields true, and the global key is then not read at all;
        // example: no section plus a global value of false gives false.
        deferSortScansOnLag = integrationCfg != null
                ? integrationCfg.getBoolean("defer_sort_scans_on_lag", true)
                : config.getBoolean("integrations.inventoryprofilesnext.defer_sort_scans_on_lag", true);

        Class.forName("org.anti_ad.mc.ipnext.ModInfo");
        LOGGER.info("[PerformanceX] Inventory Profiles Next integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        deferSortScansOnLag = true;
    }

    public boolean deferSortScansOnLag() {
        return deferSortScansOnLag;
    }
}
