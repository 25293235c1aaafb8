/*
 * Enables an integration that stores one configured flag and insists the matching plugin is
 * loaded; the flag is read back through skipTeleportingPlayerEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SpawnTPIntegration extends AbstractIntegration {

    public static final String ID = "spawntp";

    /**
     * Holds true before onEnable runs; volatile so callers on other threads see the value onEnable
     * writes.
     */
    private volatile boolean skipTeleportingPlayerEntities = true;

    public SpawnTPIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SpawnTP";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        skipTeleportingPlayerEntities = getConfig().getBoolean("skip_teleporting_player_entities", true);
        // Looked up via pluginName(), keeping the checked name equal to the reported one.
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception("SpawnTP plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipTeleportingPlayerEntities() {
        return skipTeleportingPlayerEntities;
    }
}
