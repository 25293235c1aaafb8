/*
 * Links the id "cleanroomgenerator" to a plugin named CleanroomGenerator and does no work beyond
 * confirming, on enable, that the plugin is present; the disable hook is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CleanroomGeneratorIntegration extends AbstractIntegration {

    public static final String ID = "cleanroomgenerator";

    public CleanroomGeneratorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CleanroomGenerator";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null result means no loaded plugin has this exact name, so enable throws instead of
        // returning normally.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CleanroomGenerator");
        if (p == null) {
            throw new Exception("CleanroomGenerator not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
