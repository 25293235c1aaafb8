/*
 * Integration registered under the id ecomobs_advanced but targeting the plugin named EcoMobs. It
 * reads protect_boss_during_phase, defaulting to true, and throws an Exception if EcoMobs is not
 * loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EcoMobsAdvancedIntegration extends AbstractIntegration {

    public static final String ID = "ecomobs_advanced";

    /**
     * Volatile so that a value written during onEnable is seen by reads on other threads.
     */
    private volatile boolean protectBossDuringPhase;

    public EcoMobsAdvancedIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoMobs"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is set even when enabling then throws.
        protectBossDuringPhase = getConfig().getBoolean("protect_boss_during_phase", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception("EcoMobs plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    public boolean protectBossDuringPhase() { return protectBossDuringPhase; }
}
