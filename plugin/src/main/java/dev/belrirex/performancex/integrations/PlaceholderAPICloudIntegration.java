/*
 * Detects a plugin named PlaceholderAPICloud at enable time and throws when it is absent. Its id
 * is papicloud rather than the full plugin name, and it holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlaceholderAPICloud} plugin.
 */
public final class PlaceholderAPICloudIntegration extends AbstractIntegration {
    /**
     * The short id differs from pluginName(), so code that looks this integration up by id must
     * use this constant.
     */
    public static final String ID = "papicloud";

    public PlaceholderAPICloudIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlaceholderAPICloud"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlaceholderAPICloud");
        if (target == null) throw new Exception("PlaceholderAPICloud not found");
    }

    @Override protected void onDisable() throws Exception {}
}
