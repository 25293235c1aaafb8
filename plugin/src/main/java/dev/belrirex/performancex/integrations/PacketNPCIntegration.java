/*
 * Guards enabling on the PacketNPC plugin being loaded, failing with an exception when it is
 * absent, and holds no state afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for the PacketNPC plugin.
 */
public final class PacketNPCIntegration extends AbstractIntegration {
    public static final String ID = "packetnpc";
    public PacketNPCIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "PacketNPC"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PacketNPC");
        // The thrown exception carries only a short message naming the missing plugin, with no
        // cause attached.
        if (p == null) throw new Exception("PacketNPC not found");
    }
    @Override protected void onDisable() throws Exception {}
}
