/*
 * Binds the id "coloredanvils" to the plugin named ColoredAnvils; enabling only verifies that
 * plugin is loaded, and nothing needs undoing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ColoredAnvilsIntegration extends AbstractIntegration {

    public static final String ID = "coloredanvils";

    public ColoredAnvilsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ColoredAnvils";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The reference serves only the null check below; null means the plugin is absent and
        // enable throws.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ColoredAnvils");
        if (p == null) {
            throw new Exception("ColoredAnvils not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
