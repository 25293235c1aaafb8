/*
 * Fails enabling with an exception when no plugin named Parkour is loaded, and otherwise does
 * nothing; there is no field to tear down.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Parkour integration.
 *
 * Only verifies that the Parkour plugin is present.
 */
public final class ParkourIntegration extends AbstractIntegration {

    public static final String ID = "parkour";

    public ParkourIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Parkour";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The result of getPlugin is only compared with null and never kept, so this class needs
        // no Plugin import or field.
        if (plugin.getServer().getPluginManager().getPlugin("Parkour") == null) {
            throw new Exception("Parkour not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op: no scheduled work to cancel.
    }
}
