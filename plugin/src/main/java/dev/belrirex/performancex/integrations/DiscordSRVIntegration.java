package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Presence integration for DiscordSRV, with a reflective event forwarder.
 */
public final class DiscordSRVIntegration extends AbstractIntegration {

    public static final String ID = "discordsrv";

    public DiscordSRVIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DiscordSRV";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p =
                plugin.getServer().getPluginManager().getPlugin("DiscordSRV");
        // Presence is all that is checked; a missing plugin fails the enable.
        if (p == null) {
            throw new Exception("DiscordSRV not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Nothing to clean up.
    }

    /** Forwards an event to DiscordSRV via reflection if a method exists. */
    public void sendEvent(final String eventName, final String title, final String description) {
        // Everything is resolved on each call, so this does not depend on onEnable having run. Any
        // failure, including a null instance from getPlugin or a missing logCustomMessage, is
        // swallowed and the event is dropped.
        try {
            final Class<?> dsrv = Class.forName("github.scarsz.discordsrv.DiscordSRV");
            final Object inst = dsrv.getMethod("getPlugin").invoke(null);
            inst.getClass().getMethod("logCustomMessage", String.class, String.class, String.class)
                    .invoke(inst, eventName, title, description);
        } catch (final Throwable ignored) {
            // Best effort; ignored when the method is unavailable.
        }
    }
}
