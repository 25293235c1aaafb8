/*
 * Throws on enable unless a plugin named MiniGamesWorld is loaded, and keeps no state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * MiniGamesWorld integration.
 *
 * <p>Detects MiniGamesWorld on the server. Plugin presence tracked only.</p>
 */
public final class MiniGamesWorldIntegration extends AbstractIntegration {

    public static final String ID = "minigamesworld";

    public MiniGamesWorldIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MiniGamesWorld"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A missing plugin raises an exception that makes enabling fail.
        if (plugin.getServer().getPluginManager().getPlugin("MiniGamesWorld") == null) {
            throw new Exception("MiniGamesWorld not found");
        }
    }

    /**
     * Empty because enabling stored nothing.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
