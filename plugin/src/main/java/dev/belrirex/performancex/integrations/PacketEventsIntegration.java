/*
 * Only checks, when enabled, that the packetevents plugin is loaded; disabling has nothing to
 * release because no reference to it is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for the packetevents plugin.
 */
public final class PacketEventsIntegration extends AbstractIntegration {
    public static final String ID = "packetevents";
    public PacketEventsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    /**
     * The display name is lowercase, identical to ID and to the name looked up in onEnable.
     */
    @Override public String pluginName() { return "packetevents"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("packetevents");
        if (p == null) throw new Exception("packetevents not found");
    }
    @Override protected void onDisable() throws Exception {}
}
