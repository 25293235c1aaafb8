/*
 * Requires a plugin named PvPArena to be loaded before this integration enables. onEnable throws
 * when the server's plugin manager cannot find it, and onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PvPArenaIntegration extends AbstractIntegration {

    public static final String ID = "pvparena";

    public PvPArenaIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PvPArena"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PvPArena");
        if (p == null) throw new Exception("PvPArena not found");
    }

    @Override protected void onDisable() throws Exception {}
}
