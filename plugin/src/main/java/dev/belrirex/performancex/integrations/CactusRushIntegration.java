/*
 * Detects the CactusRush plugin and nothing more. onEnable looks it up by name in the server's
 * plugin manager and throws when it is absent, and onDisable has no state to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** CactusRush — detection only. */
public final class CactusRushIntegration extends AbstractIntegration {
    public static final String ID = "cactusrush";

    public CactusRushIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "CactusRush"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CactusRush");
        // Bukkit matches plugins by their registered name, so the lookup finds nothing unless the
        // plugin registers as exactly CactusRush.
        if (p == null) throw new Exception("CactusRush not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
