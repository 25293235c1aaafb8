/*
 * Verifies on enable that PacketListenerAPI is present and throws otherwise; the found plugin
 * object is discarded, so nothing needs clearing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for the PacketListenerAPI plugin.
 */
public final class PacketListenerAPIIntegration extends AbstractIntegration {
    public static final String ID = "packetlistenerapi";
    public PacketListenerAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "PacketListenerAPI"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // The name passed here repeats pluginName() as its own literal, so the two must be kept in
        // step by hand.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PacketListenerAPI");
        if (p == null) throw new Exception("PacketListenerAPI not found");
    }
    @Override protected void onDisable() throws Exception {}
}
