/*
 * Confirms when enabled that a plugin named VariableSystem is loaded, under the integration id
 * variablesystem. It reads no config, registers no listeners and keeps no state between enable and
 * disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Minimal presence-detection integration for VariableSystem.
 */
public final class VariableSystemIntegration extends AbstractIntegration {

    public static final String ID = "variablesystem";

    public VariableSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VariableSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VariableSystem");
        // getPlugin returns null when no loaded plugin has this exact name. A loaded but disabled
        // plugin still passes this check.
        if (p == null) throw new Exception("VariableSystem not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }
}
