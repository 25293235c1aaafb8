/*
 * Enables only when a plugin named RoseStacker is loaded and otherwise stays passive. It keeps no
 * references or hooks, which is why onDisable has an empty body.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RoseStackerIntegration extends AbstractIntegration {

    public static final String ID = "rosestacker";

    public RoseStackerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RoseStacker"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("RoseStacker");
        // Absence makes onEnable throw instead of returning; the found plugin is checked and then
        // dropped.
        if (target == null) throw new Exception("RoseStacker not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
