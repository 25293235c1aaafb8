/*
 * Checks that TitleAPI is loaded on the server: onEnable looks it up by pluginName() through the
 * plugin manager and throws when it is missing, and onDisable has nothing to undo since no
 * reference is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TitleAPI plugin.
 */
public final class TitleAPIIntegration extends AbstractIntegration {

    public static final String ID = "titleapi";

    public TitleAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TitleAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        // A null result means no plugin under that exact name is loaded.
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
