/*
 * Makes enabling conditional on a loaded plugin named "LoginSecurity", raising an exception when
 * it is absent. Because nothing is stored, onDisable does no cleanup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LoginSecurityIntegration extends AbstractIntegration {

    public static final String ID = "loginsecurity";

    public LoginSecurityIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LoginSecurity";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("LoginSecurity");
        // The presence check is the whole setup, and the exception ends onEnable when the plugin
        // is missing.
        if (target == null) {
            throw new Exception("LoginSecurity not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
