/*
 * Enabling depends solely on a plugin named ZNPCsPlus being registered with the server. Otherwise
 * onEnable throws. Nothing is read from config or held afterwards, so onDisable stays empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ZNPCsPlusIntegration extends AbstractIntegration {
    public static final String ID = "znpcsplus";

    public ZNPCsPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ZNPCsPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The string must stay identical to pluginName() for detection to match the reported name.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ZNPCsPlus");
        if (p == null) throw new Exception("ZNPCsPlus not found");
    }

    @Override protected void onDisable() throws Exception { }
}
