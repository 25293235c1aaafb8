/*
 * Registers an integration under the id "hawkeye2" that only confirms, on enable, that a plugin
 * named HawkEye is loaded. It has no config or state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with HawkEye.
 *
 * Only checks that the HawkEye plugin is present.
 */
public final class HawkEye2Integration extends AbstractIntegration {

    public static final String ID = "hawkeye2";

    public HawkEye2Integration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HawkEye"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("HawkEye");
        // A null lookup means no plugin of that exact name is loaded, and the exception then
        // propagates out of onEnable.
        if (p == null) throw new Exception("HawkEye not found");
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }
}
