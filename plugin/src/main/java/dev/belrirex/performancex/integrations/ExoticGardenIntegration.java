/*
 * Makes the ExoticGarden integration conditional on that plugin being loaded. Enabling looks it up
 * by name and throws when it is absent; nothing is stored, so disabling has nothing to clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ExoticGarden — enables only when the ExoticGarden plugin is present.
 */
public final class ExoticGardenIntegration extends AbstractIntegration {

    public static final String ID = "exoticgarden";

    public ExoticGardenIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ExoticGarden"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ExoticGarden");
        // The name lookup is exact, and throwing is the only way enable signals failure.
        if (p == null) {
            throw new Exception("ExoticGarden not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
