/*
 * Enables only when a plugin named EntityTags is loaded; with no config and no state, disabling
 * has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EntityTagsIntegration extends AbstractIntegration {
    public static final String ID = "entitytags";

    public EntityTagsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EntityTags";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means the plugin is absent, and the exception makes enabling fail.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EntityTags");
        if (p == null) {
            throw new Exception("EntityTags not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
