/*
 * Requires a plugin registered as AdvancedBosses on the server. onEnable looks it up through the
 * plugin manager and throws an Exception when none is found. Nothing is stored, so onDisable is
 * empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedBossesIntegration extends AbstractIntegration {

    public static final String ID = "advancedbosses";

    public AdvancedBossesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AdvancedBosses"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AdvancedBosses");
        if (target == null) throw new Exception("AdvancedBosses not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
