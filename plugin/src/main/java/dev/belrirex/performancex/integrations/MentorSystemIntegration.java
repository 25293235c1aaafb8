/*
 * Enables only when the server's plugin manager returns a plugin named MentorSystem, and keeps no
 * state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * MentorSystem integration.
 *
 * <p>Detects MentorSystem on the server. Plugin presence tracked only.</p>
 */
public final class MentorSystemIntegration extends AbstractIntegration {

    public static final String ID = "mentorsystem";

    public MentorSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MentorSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // An absent plugin raises an exception that makes enabling fail; the name matches what
        // pluginName returns.
        if (plugin.getServer().getPluginManager().getPlugin("MentorSystem") == null) {
            throw new Exception("MentorSystem not found");
        }
    }

    /**
     * Empty because enabling leaves nothing to undo.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
