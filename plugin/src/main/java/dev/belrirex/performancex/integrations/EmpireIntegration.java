/*
 * Acts as a presence check for a plugin named Empire: enabling fails when it is absent, and with
 * no stored state onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EmpireIntegration extends AbstractIntegration {
    public static final String ID = "empire";

    public EmpireIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Empire";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null result is turned into an exception, so this integration does not enable without
        // its target.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Empire");
        if (p == null) {
            throw new Exception("Empire not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
