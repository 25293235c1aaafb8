/*
 * Confirms at enable time that a plugin registered under the name Diagnostics is loaded, and
 * throws otherwise. It reads no config, holds no state and offers no API beyond its id and plugin
 * name.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for Diagnostics.
 *
 * <p>This integration is <strong>presence-only</strong>: it enables cleanly
 * when Diagnostics is loaded and logs nothing.
 */
public final class DiagnosticsIntegration extends AbstractIntegration {

    public static final String ID = "diagnostics";

    public DiagnosticsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Diagnostics";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p =
                plugin.getServer().getPluginManager().getPlugin("Diagnostics");
        // The lookup uses the same registered name that pluginName returns. A missing plugin, or
        // one registered under a different name, ends enabling with this exception.
        if (p == null) {
            throw new Exception("Diagnostics not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Presence-only integration.
    }
}
