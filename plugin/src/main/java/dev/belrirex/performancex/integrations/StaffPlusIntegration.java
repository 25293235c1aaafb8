package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Soft-depend shim — advertises the {@code staffplus} presence to other PerformanceX
 * modules but applies no optimization policy of its own.
 */
public final class StaffPlusIntegration extends AbstractIntegration {

    /**
     * Lowercase key for this integration. It is separate from the display name StaffPlus, which is
     * a different plugin from StaffPlusPlus.
     */
    public static final String ID = "staffplus";

    public StaffPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StaffPlus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup must use the exact name StaffPlus registers under. A null result means it is
        // not loaded, and enabling then fails by throwing.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("StaffPlus");
        if (p == null) {
            throw new Exception("StaffPlus not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
