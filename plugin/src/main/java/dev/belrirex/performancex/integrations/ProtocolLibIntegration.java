/*
 * Makes enabling fail by throwing when no plugin named ProtocolLib is loaded. Otherwise it exposes
 * one config toggle about coordinating packet entity filtering, for other code to read.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Enables only when ProtocolLib is loaded and exposes the packet entity
 * filtering coordination toggle.
 */
public final class ProtocolLibIntegration extends AbstractIntegration {

    public static final String ID = "protocollib";

    /**
     * Volatile and not initialized here, so it reads false until onEnable runs; after that, the
     * config default is true.
     */
    private volatile boolean coordinatePacketEntityFiltering;

    public ProtocolLibIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ProtocolLib";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // This is read before the presence check, so the configured value is stored even when
        // enabling then throws.
        this.coordinatePacketEntityFiltering = getConfig()
                .getBoolean("coordinate_packet_entity_filtering", true);

        final Plugin target =
                plugin.getServer().getPluginManager().getPlugin("ProtocolLib");
        if (target == null) {
            throw new Exception("ProtocolLib plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }

    /** True when packet entity filtering should be coordinated with ProtocolLib. */
    public boolean isCoordinatePacketEntityFiltering() {
        return coordinatePacketEntityFiltering;
    }
}
