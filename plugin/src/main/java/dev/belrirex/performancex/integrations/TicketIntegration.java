package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Optional integration marker for {@code Ticket}. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TicketIntegration extends AbstractIntegration {

    public static final String ID = "ticket";

    public TicketIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Ticket";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Presence is checked by the exact plugin name "Ticket"; throwing makes enabling fail.
        // Nothing is stored, so onDisable has nothing to release.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("Ticket");
        if (p == null) throw new Exception("Ticket not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
