/*
 * Verifies at enable time that a plugin registered as DragonMount is loaded, and throws when the
 * plugin manager has none. It reads no config and keeps no state, so onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Presence integration for DragonMount.
 */
public final class DragonMountIntegration extends AbstractIntegration {

    public static final String ID = "dragonmount";

    public DragonMountIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DragonMount";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup result is the only failure path here.
        if (plugin.getServer().getPluginManager().getPlugin("DragonMount") == null) {
            throw new Exception("DragonMount not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Nothing to do.
    }
}
