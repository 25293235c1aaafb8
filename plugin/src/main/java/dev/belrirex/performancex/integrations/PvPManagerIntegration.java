/*
 * Fails the enable step, by throwing, unless the server reports a loaded plugin named PvPManager.
 * No fields beyond the id constant exist, so disabling leaves nothing behind.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PvPManagerIntegration extends AbstractIntegration {

    public static final String ID = "pvpmanager";

    public PvPManagerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PvPManager"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PvPManager");
        if (p == null) throw new Exception("PvPManager not found");
    }

    @Override protected void onDisable() throws Exception {}
}
