/*
 * Records whether entities of the AdvancedRockets plugin should be protected, and confirms at
 * enable time that the plugin is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedRocketsIntegration extends AbstractIntegration {

    public static final String ID = "advancedrockets";

    /**
     * Stays false until onEnable runs, even though the config default is true, so the getter
     * reports no protection before enabling.
     */
    private volatile boolean protectRocketEntities;

    public AdvancedRocketsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedRockets";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the value is set even when enabling then fails.
        protectRocketEntities = getConfig().getBoolean("protect_rocket_entities", true);

        final Plugin rocketsPlugin = plugin.getServer().getPluginManager().getPlugin("AdvancedRockets");
        if (rocketsPlugin == null) {
            throw new Exception("AdvancedRockets plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Lightweight integration — no active state to clean up
    }

    public boolean protectRocketEntities() { return protectRocketEntities; }
}
