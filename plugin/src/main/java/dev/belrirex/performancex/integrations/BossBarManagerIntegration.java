/*
 * Confirms during enable that a plugin registered as "BossBarManager" is loaded and throws an
 * Exception when it is not. No state is kept, so there is nothing to disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BossBarManager
 *
 * Only verifies that the BossBarManager plugin is installed.
 */
public final class BossBarManagerIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), separate from the exact-case lookup name.
     */
    public static final String ID = "bossbarmanager";

    public BossBarManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BossBarManager"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result from getPlugin is the only condition that fails enable here.
        Plugin bm = plugin.getServer().getPluginManager().getPlugin("BossBarManager");
        if (bm == null) throw new Exception("BossBarManager not found");
    }

    @Override protected void onDisable() throws Exception { }
}
