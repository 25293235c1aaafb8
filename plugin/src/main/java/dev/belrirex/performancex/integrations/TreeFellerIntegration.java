/*
 * Confirms at enable time that a plugin registered as "TreeFeller" is present and throws
 * otherwise; no handles or config are kept, so onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class TreeFellerIntegration extends AbstractIntegration {

    public static final String ID = "treefeller";

    public TreeFellerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "TreeFeller"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The Plugin reference is used only for the null test and is not stored. Later calls
        // cannot reach the plugin through this class.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("TreeFeller");
        if (p == null) throw new Exception("TreeFeller not found");
    }

    @Override protected void onDisable() throws Exception { /* no-op */ }
}
