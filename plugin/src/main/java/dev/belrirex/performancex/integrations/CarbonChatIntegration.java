/*
 * Detects CarbonChat by name through the plugin manager. onEnable throws if it is not loaded, and
 * no references are stored, so onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** CarbonChat — detection only. */
public final class CarbonChatIntegration extends AbstractIntegration {
    public static final String ID = "carbonchat";

    public CarbonChatIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "CarbonChat"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CarbonChat");
        // The Plugin reference is checked for null and then discarded; nothing keeps it.
        if (p == null) throw new Exception("CarbonChat not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
