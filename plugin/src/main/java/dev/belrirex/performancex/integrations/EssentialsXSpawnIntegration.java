/*
 * Enables only when a plugin named "EssentialsSpawn" is registered with the server's plugin
 * manager; it keeps no state, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EssentialsXSpawnIntegration extends AbstractIntegration {
    public static final String ID = "essentialsspawn";
    public EssentialsXSpawnIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "EssentialsSpawn"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EssentialsSpawn");
        // A null lookup means the plugin is not loaded, so enabling aborts with an exception
        // instead of completing.
        if (p == null) throw new Exception("EssentialsSpawn not found");
    }
    @Override protected void onDisable() throws Exception {}
}
