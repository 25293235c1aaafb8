/*
 * Confirms when enabled that a plugin named VentureChat is loaded, under the integration id
 * venturechat. It reads no config, registers no listeners and keeps no state between enable and
 * disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Thin presence-detection integration for VentureChat. */
public final class VentureChat2Integration extends AbstractIntegration {

    public static final String ID = "venturechat";

    public VentureChat2Integration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VentureChat";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VentureChat");
        // getPlugin returns null when no loaded plugin has this exact name. A loaded but disabled
        // plugin still passes this check.
        if (p == null) throw new Exception("VentureChat not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op: thin presence-detection integration; no listeners registered.
    }
}
