/*
 * Enabling succeeds only when a plugin named AntiPoP is loaded and throws otherwise. No value is
 * read from the plugin and no state is held, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Presence recorded; no API access. */
public final class AntiPoPIntegration extends AbstractIntegration {

    public static final String ID = "antipop";

    public AntiPoPIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiPoP"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AntiPoP");
        // The lookup uses the exact registered plugin name.
        if (p == null) throw new Exception("AntiPoP not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
