/*
 * Enabling only checks that a plugin named "SecureLogin" is loaded, throwing an Exception if it is
 * missing; with no fields to clear, disable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * SecureLogin support.
 */
public final class SecureLoginIntegration extends AbstractIntegration {

    /**
     * Separate from the lookup name in onEnable, which repeats the pluginName() literal; keep
     * those two strings in step.
     */
    public static final String ID = "securelogin";

    public SecureLoginIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "SecureLogin"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sl = plugin.getServer().getPluginManager().getPlugin("SecureLogin");
        if (sl == null) throw new Exception("SecureLogin not found");
    }

    @Override protected void onDisable() throws Exception {}
}
