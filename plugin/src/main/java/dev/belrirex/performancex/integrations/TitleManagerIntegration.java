/*
 * Confirms that TitleManager is present: onEnable asks the server's plugin manager for
 * pluginName() and fails with an exception if nothing is returned; the found plugin is not stored,
 * so onDisable stays empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TitleManager plugin.
 */
public final class TitleManagerIntegration extends AbstractIntegration {

    public static final String ID = "titlemanager";

    public TitleManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // Must match the name TitleManager registers under, or the lookup returns null.
        return "TitleManager";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
