/*
 * Enables only when the server's plugin manager finds CustomAbilities. The class has no fields or
 * configuration of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomAbilitiesIntegration extends AbstractIntegration {

    public static final String ID = "customabilities";

    public CustomAbilitiesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomAbilities"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomAbilities");
        // Throwing aborts onEnable, and since nothing was assigned before this point, a failed
        // enable leaves no partial state.
        if (p == null) throw new Exception("CustomAbilities not found");
    }

    @Override protected void onDisable() throws Exception {}
}
