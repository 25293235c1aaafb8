/*
 * Integration for the Dropper plugin that keeps no state. Enabling only checks that a plugin named
 * Dropper is loaded and throws an Exception otherwise, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class DropperIntegration extends AbstractIntegration {

    public static final String ID = "dropper";

    public DropperIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Dropper"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses pluginName(), so changing that method changes which plugin is searched
        // for.
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception("Dropper not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
