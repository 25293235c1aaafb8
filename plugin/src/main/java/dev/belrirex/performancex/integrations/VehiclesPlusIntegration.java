package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * VehiclesPlus hook — exposes the {@code protect_vehicle_entities} config flag.
 * Does not register any listeners of its own.
 */
public final class VehiclesPlusIntegration extends AbstractIntegration {

    /**
     * Shares pluginName "VehiclesPlus" with VehiclesPlusExtIntegration. Only this class carries
     * the protect_vehicle_entities flag.
     */
    public static final String ID = "vehiclesplus";

    private volatile boolean protectVehicleEntities;

    public VehiclesPlusIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VehiclesPlus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check. It defaults to true and keeps its value even if onEnable
        // then throws.
        this.protectVehicleEntities = getConfig().getBoolean("protect_vehicle_entities", true);

        final Plugin vehicles = plugin.getServer().getPluginManager().getPlugin("VehiclesPlus");
        if (vehicles == null) {
            throw new Exception("VehiclesPlus plugin not found");
        }
        // No event hooks: this integration only carries a config flag.
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op: no listeners registered.
    }

    /** Value of the protect_vehicle_entities config option. */
    public boolean protectVehicleEntities() { return protectVehicleEntities; }
}
