/*
 * Enables only when the plugin manager finds a plugin called MessageChannels, failing with an
 * exception otherwise, and keeps no reference to it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MessageChannels integration.
 *
 * <p>Detects MessageChannels on the server. Plugin presence tracked only.</p>
 */
public final class MessageChannelsIntegration extends AbstractIntegration {

    public static final String ID = "messagechannels";

    public MessageChannelsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MessageChannels"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("MessageChannels");
        // The lookup result is discarded after the check; the thrown exception is what marks the
        // integration as unavailable.
        if (p == null) throw new Exception("MessageChannels not found");
    }

    /**
     * Nothing was acquired on enable, so disabling does nothing.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
