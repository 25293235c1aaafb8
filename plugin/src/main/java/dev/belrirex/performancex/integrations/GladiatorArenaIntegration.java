/*
 * Treats GladiatorsArena as an optional integration with no state. onEnable throws unless the
 * plugin manager finds a loaded plugin under that name, and onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// GladiatorsArena — enabling only checks that the plugin is installed.
public final class GladiatorArenaIntegration extends AbstractIntegration {

    /**
     * The key and pluginName() both use the plural spelling, as does the lookup below, even though
     * the class name does not.
     */
    public static final String ID = "gladiatorsarena";

    public GladiatorArenaIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GladiatorsArena"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("GladiatorsArena");
        if (dependency == null) throw new Exception("GladiatorsArena not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
