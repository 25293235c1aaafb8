/*
 * Has no settings of its own: enabling only checks that a plugin named CustomNPCs is loaded, and
 * disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomNPCsIntegration extends AbstractIntegration {

    public static final String ID = "customnpcs";

    public CustomNPCsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomNPCs"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomNPCs");
        // The throw is the only outcome of a failed lookup, and the plugin object itself is not
        // stored.
        if (p == null) throw new Exception("CustomNPCs not found");
    }

    @Override protected void onDisable() throws Exception {}
}
