/*
 * Detects a plugin named PlayerActivity during enable and throws if it is absent. The integration
 * keeps nothing between enable and disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayerActivity} plugin.
 */
public final class PlayerActivityIntegration extends AbstractIntegration {
    public static final String ID = "playeractivity";

    public PlayerActivityIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerActivity"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only presence is checked; the returned plugin object is not used beyond the null test.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayerActivity");
        if (target == null) throw new Exception("PlayerActivity not found");
    }

    @Override protected void onDisable() throws Exception {}
}
