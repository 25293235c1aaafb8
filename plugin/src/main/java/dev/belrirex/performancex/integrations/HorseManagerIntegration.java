/*
 * Defines the horsemanager integration, whose enable step checks only for a loaded plugin named
 * HorseManager and throws when it is absent. Nothing is stored, so the disable step is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class HorseManagerIntegration extends AbstractIntegration {

    public static final String ID = "horsemanager";
    public HorseManagerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HorseManager"; }

    @Override
    protected void onEnable() throws Exception {
        // The presence check is done inline, without keeping the returned plugin object.
        if (plugin.getServer().getPluginManager().getPlugin("HorseManager") == null) {
            throw new Exception("HorseManager not found");
        }
    }
    @Override protected void onDisable() throws Exception {}
}
