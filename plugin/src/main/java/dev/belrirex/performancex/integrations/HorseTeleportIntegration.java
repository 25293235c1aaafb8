/*
 * Defines an integration with id horsetp_ext that enables only when a plugin named HorseTeleport
 * is loaded. It keeps no state and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class HorseTeleportIntegration extends AbstractIntegration {

    /**
     * This id differs from horsetp, the id used by the check for the plugin named HorseTp.
     */
    public static final String ID = "horsetp_ext";
    public HorseTeleportIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HorseTeleport"; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("HorseTeleport") == null) {
            throw new Exception("HorseTeleport not found");
        }
    }
    @Override protected void onDisable() throws Exception {}
}
