/*
 * Stateless integration for DungeonMMO. Its enable step only checks that the plugin is loaded and
 * throws an Exception if it is not; disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DungeonMMOIntegration extends AbstractIntegration {

    public static final String ID = "dungeonmmo";

    public DungeonMMOIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "DungeonMMO"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This literal name duplicates pluginName(), so the two must change together.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("DungeonMMO");
        if (p == null) throw new Exception("DungeonMMO not found");
    }

    @Override protected void onDisable() throws Exception {}
}
