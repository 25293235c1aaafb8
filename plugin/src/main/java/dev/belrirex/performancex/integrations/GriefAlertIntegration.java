/*
 * Checks that GriefAlert is loaded when enabled and keeps no state. If the plugin manager does not
 * know the name, enabling throws; disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for GriefAlert; currently only checks that the plugin is present.
 */
public final class GriefAlertIntegration extends AbstractIntegration {

    public static final String ID = "griefalert";

    public GriefAlertIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "GriefAlert"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("GriefAlert");
        // Throwing is the only way this integration reports the missing plugin to whatever calls
        // onEnable.
        if (p == null) throw new Exception("GriefAlert not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
