/*
 * Checks only that a plugin named AntiRaid is loaded. Enabling throws when the plugin is missing,
 * and the integration keeps no state or API handle, so disabling has nothing to do.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AntiRaidIntegration extends AbstractIntegration {

    public static final String ID = "antiraid";

    public AntiRaidIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiRaid"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AntiRaid");
        // A null lookup is the only failure reported.
        if (p == null) throw new Exception("AntiRaid not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
