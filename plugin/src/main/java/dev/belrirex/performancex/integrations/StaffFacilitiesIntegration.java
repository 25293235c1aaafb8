package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Soft-depend shim — advertises the {@code stafffacilities} presence to other PerformanceX
 * modules but applies no optimization policy of its own.
 */
public final class StaffFacilitiesIntegration extends AbstractIntegration {

    /**
     * Lowercase key for this integration. It is separate from the display name StaffFacilities
     * returned by pluginName().
     */
    public static final String ID = "stafffacilities";

    public StaffFacilitiesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StaffFacilities";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup must use the exact name StaffFacilities registers under. A null result means
        // it is not loaded, and enabling then fails by throwing.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("StaffFacilities");
        if (p == null) {
            throw new Exception("StaffFacilities not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
