/*
 * Confirms at enable time that a server plugin registered under the name FormAPI is loaded and
 * throws if it is not. It reads no config, keeps no state and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FormAPIIntegration extends AbstractIntegration {

    public static final String ID = "formapi";

    public FormAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FormAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup matches the registered plugin name, and a null result means FormAPI is not
        // loaded on this server.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FormAPI");
        if (target == null) {
            throw new Exception("FormAPI not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
