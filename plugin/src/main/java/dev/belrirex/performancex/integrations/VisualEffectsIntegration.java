/*
 * Presence-only integration for VisualEffects. It has no fields, settings or extra methods.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class VisualEffectsIntegration extends AbstractIntegration {

    public static final String ID = "visualeffects";

    public VisualEffectsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VisualEffects"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager returns null when no plugin of that name is loaded. The thrown
        // Exception is this integration's only failure signal.
        if (plugin.getServer().getPluginManager().getPlugin("VisualEffects") == null) {
            throw new Exception("VisualEffects not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}
}
