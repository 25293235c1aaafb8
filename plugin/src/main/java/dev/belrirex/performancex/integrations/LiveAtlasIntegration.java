/*
 * Requires a plugin named "LiveAtlas" to be loaded for this integration to enable, throwing
 * otherwise. No references are held, so disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LiveAtlasIntegration extends AbstractIntegration {

    public static final String ID = "liveatlas";

    public LiveAtlasIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LiveAtlas";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("LiveAtlas");
        // The plugin instance is not stored. Only its absence matters, and that is signalled by
        // throwing.
        if (target == null) {
            throw new Exception("LiveAtlas not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
