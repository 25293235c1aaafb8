/*
 * Fails to enable unless a plugin named MessageSystem is loaded, and has no state of its own
 * beyond that check.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * MessageSystem integration.
 *
 * <p>Detects MessageSystem on the server. Plugin presence tracked only.</p>
 */
public final class MessageSystemIntegration extends AbstractIntegration {

    public static final String ID = "messagesystem";

    public MessageSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MessageSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Absence is signalled by throwing, which makes enabling fail.
        if (plugin.getServer().getPluginManager().getPlugin("MessageSystem") == null) {
            throw new Exception("MessageSystem not found");
        }
    }

    /**
     * Empty, as the presence check leaves nothing to undo.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
