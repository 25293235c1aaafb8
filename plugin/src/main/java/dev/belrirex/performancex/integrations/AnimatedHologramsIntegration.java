/*
 * Checks only that a plugin named AnimatedHolograms is loaded. Enabling throws when the plugin is
 * absent, and neither enable nor disable keeps any state or API handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class AnimatedHologramsIntegration extends AbstractIntegration {

    public static final String ID = "animatedhologram";

    public AnimatedHologramsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AnimatedHolograms"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered plugin name, and a null result makes enabling fail.
        if (plugin.getServer().getPluginManager().getPlugin("AnimatedHolograms") == null)
            throw new Exception("AnimatedHolograms not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
