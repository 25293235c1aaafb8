/*
 * Enabling succeeds only while a plugin registered as EmoteAPI is present; nothing is read from
 * config or stored, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EmoteAPIIntegration extends AbstractIntegration {
    public static final String ID = "emoteapi";

    public EmoteAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EmoteAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means the plugin is not loaded, and the exception makes enabling fail.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EmoteAPI");
        if (p == null) {
            throw new Exception("EmoteAPI not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
