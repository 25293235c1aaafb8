/*
 * Stateless integration for DualAuth. onEnable only checks that the server's plugin manager knows
 * a plugin named DualAuth, throwing an Exception when it does not, and onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DualAuthIntegration extends AbstractIntegration {

    public static final String ID = "dualauth";

    public DualAuthIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DualAuth";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name is written out here instead of being taken from pluginName(), so both must be
        // kept equal for this check to match the reported name.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("DualAuth");
        if (p == null) {
            throw new Exception("DualAuth not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
