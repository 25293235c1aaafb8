/*
 * Detects WorldStats by asking the plugin manager for it during onEnable, and throws when the
 * result is null. No settings or state are kept, so the empty onDisable is complete.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class WorldStatsIntegration extends AbstractIntegration {
    public static final String ID = "worldstats";

    public WorldStatsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "WorldStats"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Uses the same name that pluginName() reports. The plugin object itself is not used
        // beyond the null test.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("WorldStats");
        if (p == null) throw new Exception("WorldStats not found");
    }

    @Override protected void onDisable() throws Exception { }
}
