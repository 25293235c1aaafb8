/*
 * Makes enabling depend on CustomBosses being installed. The class keeps no state between onEnable
 * and onDisable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomBossesIntegration extends AbstractIntegration {

    public static final String ID = "custombosses";

    public CustomBossesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomBosses"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        // The lookup is by exact registered name, so a plugin registered under any other name is
        // not found and onEnable throws.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomBosses");
        if (p == null) throw new Exception("CustomBosses not found");
    }

    @Override protected void onDisable() throws Exception {}
}
