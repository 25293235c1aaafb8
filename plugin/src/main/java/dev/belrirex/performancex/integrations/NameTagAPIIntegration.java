/*
 * Succeeds in enabling only if the plugin manager returns a plugin named "NameTagAPI", and
 * otherwise throws to report failure. Disabling holds no state and so does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NameTagAPIIntegration extends AbstractIntegration {

    public static final String ID = "nametagapi";

    public NameTagAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "NameTagAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("NameTagAPI");
        if (p == null) throw new Exception("NameTagAPI not found");
    }

    @Override protected void onDisable() throws Exception {}
}
