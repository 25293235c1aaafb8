/*
 * Succeeds in enabling only when a plugin named ResourcePack is loaded on the server. Beyond that
 * presence check it holds no state and sets up no hooks, so there is nothing for disabling to
 * undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ResourcePackIntegration extends AbstractIntegration {

    public static final String ID = "resourcepack";

    public ResourcePackIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ResourcePack"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ResourcePack");
        // An absent plugin makes onEnable throw instead of returning normally; the plugin object
        // found is not kept.
        if (target == null) throw new Exception("ResourcePack not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
