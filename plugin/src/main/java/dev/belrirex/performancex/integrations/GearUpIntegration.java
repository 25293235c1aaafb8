/*
 * Checks at enable time that GearUp is loaded, and throws with a not-found message otherwise. No
 * config, state or disable work is involved.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class GearUpIntegration extends AbstractIntegration {

    public static final String ID = "gearup";

    public GearUpIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "GearUp";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null result from the plugin manager is the only failure this method detects.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("GearUp");
        if (target == null) {
            throw new Exception("GearUp not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
