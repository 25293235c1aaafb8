/*
 * Confirms at enable time that a plugin named ChunkMaster is loaded and otherwise does nothing.
 * There is no config and no state to reset on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ChunkMaster integration (no config flags). Enables only if
 * ChunkMaster plugin is present.
 */
public final class ChunkMasterIntegration extends AbstractIntegration {

    public static final String ID = "chunkmaster";

    public ChunkMasterIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ChunkMaster"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Presence is judged only by the plugin manager's name lookup, and a null ends onEnable
        // with an exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChunkMaster");
        if (p == null) throw new Exception("ChunkMaster not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
