/*
 * Confirms when enabled that a plugin named Variables is loaded, under the integration id
 * variables. It reads no config, registers no listeners and keeps no state between enable and
 * disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Presence-detection integration for Variables. */
public final class VariablesIntegration extends AbstractIntegration {

    public static final String ID = "variables";

    public VariablesIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Variables";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("Variables");
        // The check looks only at the loaded plugin list. A null result makes onEnable throw, and
        // nothing else happens here.
        if (p == null) throw new Exception("Variables not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }
}
