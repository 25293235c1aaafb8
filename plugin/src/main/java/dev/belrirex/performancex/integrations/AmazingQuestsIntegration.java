/*
 * Checks through the plugin manager that a plugin named AmazingQuests is loaded and throws from
 * onEnable when it is not. The looked-up plugin is held only locally, so disabling has nothing to
 * release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

@SuppressWarnings("unused")
public final class AmazingQuestsIntegration extends AbstractIntegration {

    public static final String ID = "amazingquests";

    public AmazingQuestsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AmazingQuests";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin amazingQuestsPlugin = plugin.getServer().getPluginManager().getPlugin("AmazingQuests");
        if (amazingQuestsPlugin == null) {
            throw new Exception("AmazingQuests not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
