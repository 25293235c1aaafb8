/*
 * Confirms during enable that a plugin registered as "BuildBattle" is loaded and fails enable with
 * an Exception otherwise. The class keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BuildBattle
 *
 * Only verifies that the BuildBattle plugin is installed.
 */
public final class BuildBattleIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), distinct from the exact-case lookup name "BuildBattle".
     */
    public static final String ID = "buildbattle";

    public BuildBattleIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BuildBattle"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin yields null when the plugin is not registered, and that case aborts enable.
        Plugin bb = plugin.getServer().getPluginManager().getPlugin("BuildBattle");
        if (bb == null) throw new Exception("BuildBattle not found");
    }

    @Override protected void onDisable() throws Exception { }
}
