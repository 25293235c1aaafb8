/*
 * Enables the ExpansionCloud integration only when that plugin is loaded, found by name through
 * the server plugin manager. A missing plugin makes enable throw.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ExpansionCloud — enables only when the ExpansionCloud plugin is present.
 */
public final class ExpansionCloudIntegration extends AbstractIntegration {

    public static final String ID = "expansioncloud";

    public ExpansionCloudIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ExpansionCloud"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ExpansionCloud");
        if (p == null) {
            throw new Exception("ExpansionCloud not found");
        }
    }

    /**
     * Enabling keeps no references, so disabling has nothing to release or reset.
     */
    @Override protected void onDisable() throws Exception {}
}
