/*
 * Enables only if a plugin called PlayerAnimAPI is loaded, and throws with a not-found message
 * otherwise. No state is held, so disable has nothing to do.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayerAnimAPI} plugin.
 */
public final class PlayerAnimAPIIntegration extends AbstractIntegration {
    public static final String ID = "playeranimapi";

    public PlayerAnimAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerAnimAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup string must match pluginName() exactly for the check to find the plugin.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayerAnimAPI");
        if (target == null) throw new Exception("PlayerAnimAPI not found");
    }

    @Override protected void onDisable() throws Exception {}
}
