/*
 * On enable, confirms that a plugin named "SecurityVillager" is present and throws an Exception
 * otherwise; no references are stored, so disable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * SecurityVillager support.
 */
public final class SecurityVillagerIntegration extends AbstractIntegration {

    /**
     * Returned by id(); the presence check uses the literal that matches pluginName(), so the two
     * must change together.
     */
    public static final String ID = "securityvillager";

    public SecurityVillagerIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "SecurityVillager"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sv = plugin.getServer().getPluginManager().getPlugin("SecurityVillager");
        if (sv == null) throw new Exception("SecurityVillager not found");
    }

    @Override protected void onDisable() throws Exception {}
}
