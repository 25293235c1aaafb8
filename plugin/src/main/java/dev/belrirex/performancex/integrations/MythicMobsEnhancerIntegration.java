/*
 * On enable, looks up a loaded plugin named MythicMobsEnhancer through Bukkit's plugin manager and
 * throws if the lookup returns null; the result is discarded, so onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Detects MythicMobsEnhancer. Detection only — no protection logic needed. */
public final class MythicMobsEnhancerIntegration extends AbstractIntegration {

    public static final String ID = "mythicmobsenhancer";

    public MythicMobsEnhancerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MythicMobsEnhancer"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("MythicMobsEnhancer");
        // The thrown Exception ends onEnable early and reports that the required plugin is absent.
        if (p == null) throw new Exception("MythicMobsEnhancer not found");
    }

    @Override protected void onDisable() throws Exception { }
}
