/*
 * Enables only if the plugin manager returns a plugin named "Nations", and otherwise throws an
 * exception that marks enable as failed. Disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NationsBukkitIntegration extends AbstractIntegration {

    public static final String ID = "nations";

    public NationsBukkitIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "Nations"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Nations");
        if (p == null) throw new Exception("Nations not found");
    }

    @Override protected void onDisable() throws Exception {}
}
