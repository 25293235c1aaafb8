/*
 * Checks at enable time that a plugin registered as DominationPlugin is loaded, and throws if not.
 * No config or state is involved.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Presence integration for DominationPlugin.
 *
 * <p>Only verifies presence at enable time.
 */
public final class DominationIntegration extends AbstractIntegration {

    public static final String ID = "domination";

    public DominationIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // Differs from ID: this is the registered plugin name used in the presence lookup, while
        // ID is the lowercase config key.
        return "DominationPlugin";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("DominationPlugin") == null) {
            throw new Exception("DominationPlugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Nothing to do.
    }
}
