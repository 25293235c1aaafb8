/*
 * Links the id "colonel" to a plugin named Colonel and checks, when enabled, that it is loaded;
 * the integration holds no state and its disable hook is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ColonelIntegration extends AbstractIntegration {

    public static final String ID = "colonel";

    public ColonelIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Colonel";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A missing plugin yields null here, and the exception stops enable from completing.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Colonel");
        if (p == null) {
            throw new Exception("Colonel not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
