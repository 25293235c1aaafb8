/*
 * Checks that GriefPreventionPlus is loaded when enabled and keeps no state. If the plugin manager
 * does not know the name, enabling throws; disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for GriefPreventionPlus; currently only checks that the plugin is present.
 */
public final class GriefPreventionPlusIntegration extends AbstractIntegration {

    public static final String ID = "griefpreventionplus";

    public GriefPreventionPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "GriefPreventionPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only presence matters here; the returned plugin is neither stored nor used after the
        // null check.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("GriefPreventionPlus");
        if (p == null) throw new Exception("GriefPreventionPlus not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
