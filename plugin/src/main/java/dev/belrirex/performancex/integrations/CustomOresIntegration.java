/*
 * Has no settings of its own: enabling only checks that a plugin named CustomOres is loaded, and
 * disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomOresIntegration extends AbstractIntegration {

    public static final String ID = "customores";

    public CustomOresIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomOres"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomOres");
        // The throw is the only outcome of a failed lookup, and the plugin object itself is not
        // stored.
        if (p == null) throw new Exception("CustomOres not found");
    }

    @Override protected void onDisable() throws Exception {}
}
