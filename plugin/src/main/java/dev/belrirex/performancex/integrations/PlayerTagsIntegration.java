/*
 * Checks when enabled that the PlayerTags plugin is loaded, and keeps no state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class PlayerTagsIntegration extends AbstractIntegration {

    public static final String ID = "playertags";

    public PlayerTagsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerTags"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager returns null for an unknown name, and that case is turned into an
        // exception from onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("PlayerTags") == null) {
            throw new Exception("PlayerTags not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}
}
