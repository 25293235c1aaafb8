/*
 * Gates this integration on the presence of a plugin named AcidIsland. onEnable asks the server's
 * plugin manager for it and throws an Exception when none is registered. It keeps no state, so
 * onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AcidIslandIntegration extends AbstractIntegration {

    public static final String ID = "acidisland";

    public AcidIslandIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AcidIsland"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AcidIsland");
        if (target == null) throw new Exception("AcidIsland not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
