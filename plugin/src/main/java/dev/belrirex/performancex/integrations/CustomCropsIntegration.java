/*
 * Detects CustomCrops through the server's plugin manager when enabled and offers nothing beyond
 * its id and plugin name.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomCropsIntegration extends AbstractIntegration {

    public static final String ID = "customcrops";

    public CustomCropsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomCrops"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        // A null result means no plugin is registered under this name, and the exception stops the
        // enable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomCrops");
        if (p == null) throw new Exception("CustomCrops not found");
    }

    /**
     * No cleanup is needed because onEnable creates no reference or listener.
     */
    @Override protected void onDisable() throws Exception {}
}
