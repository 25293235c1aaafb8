/*
 * Detects the Cauldron plugin only. onEnable fetches it by name from the plugin manager and throws
 * if it is missing, while onDisable has no state to clean up.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Cauldron — detection only. */
public final class CauldronIntegration extends AbstractIntegration {
    public static final String ID = "cauldron";

    public CauldronIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "Cauldron"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Cauldron");
        if (p == null) throw new Exception("Cauldron not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
