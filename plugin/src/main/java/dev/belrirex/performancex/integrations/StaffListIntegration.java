package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Soft-depend shim — advertises the {@code stafflist} presence to other PerformanceX
 * modules but applies no optimization policy of its own.
 */
public final class StaffListIntegration extends AbstractIntegration {

    /**
     * Lowercase key for this integration. It is separate from the display name StaffList returned
     * by pluginName().
     */
    public static final String ID = "stafflist";

    public StaffListIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StaffList";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup must use the exact name StaffList registers under. A null result means it is
        // not loaded, and enabling then fails by throwing.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("StaffList");
        if (p == null) {
            throw new Exception("StaffList not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
