/*
 * onEnable succeeds only if the server's plugin manager has a plugin registered as
 * WorldGuardExtra, and throws otherwise. The class stores nothing, so onDisable has nothing to
 * release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class WorldGuardExtraIntegration extends AbstractIntegration {
    public static final String ID = "worldguardextra";

    public WorldGuardExtraIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "WorldGuardExtra"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup string mirrors pluginName(). The returned plugin is used only for the null
        // test.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("WorldGuardExtra");
        if (p == null) throw new Exception("WorldGuardExtra not found");
    }

    @Override protected void onDisable() throws Exception { }
}
