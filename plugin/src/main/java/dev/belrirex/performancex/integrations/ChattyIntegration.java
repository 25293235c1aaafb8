/*
 * Checks at enable time that a plugin registered under the name Chatty is loaded, and holds no
 * state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Chatty integration (no config flags). Enables only if the
 * Chatty plugin is present.
 */
public final class ChattyIntegration extends AbstractIntegration {

    public static final String ID = "chatty";

    public ChattyIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Chatty"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is by plugin name. A null result ends onEnable with an exception, and since
        // nothing was set up, onDisable is left empty.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Chatty");
        if (p == null) throw new Exception("Chatty not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
