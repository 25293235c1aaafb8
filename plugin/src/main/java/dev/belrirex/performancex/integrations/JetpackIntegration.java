/*
 * Registers a presence-only integration with id "jetpack" for the server plugin named
 * JetpackPlugin. It holds no state and exposes only its name and id, so enabling succeeds or fails
 * purely on whether that plugin is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class JetpackIntegration extends AbstractIntegration {

    public static final String ID = "jetpack";

    public JetpackIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "JetpackPlugin";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager looks up the name exactly as written; if it returns null, enabling
        // throws with this message instead of completing.
        if (this.plugin.getServer().getPluginManager().getPlugin("JetpackPlugin") == null) {
            throw new Exception("JetpackPlugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
