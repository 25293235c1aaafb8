/*
 * Checks for TrHologram: onEnable queries the plugin manager with pluginName() and throws when
 * nothing is returned; since the result is not kept, onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with the TrHologram plugin.
 */
public final class TrHologramIntegration extends AbstractIntegration {

    public static final String ID = "trhologram";

    public TrHologramIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // Lookup name, distinct from the lowercase ID returned by id().
        return "TrHologram";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
