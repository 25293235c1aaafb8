/*
 * onEnable confirms that a plugin registered as FactionsTop is loaded and throws an Exception when
 * the plugin manager returns null. The integration reads no config and holds no state, so its
 * onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FactionsTopIntegration extends AbstractIntegration {
    public static final String ID = "factionstop";
    public FactionsTopIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "FactionsTop"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FactionsTop");
        if (target == null) throw new Exception("FactionsTop not found");
    }
    @Override protected void onDisable() throws Exception {}
}
