/*
 * Reads a projectile-protection flag from config and then requires a plugin registered as
 * "BowBoost". The flag is written before the presence check, so it keeps its configured value even
 * when enable throws. Callers read it through protectBoostProjectiles().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BowBoost
 *
 * Reads the "protect_boost_projectiles" setting and verifies that the
 * BowBoost plugin is installed.
 */
public final class BowBoostIntegration extends AbstractIntegration {

    public static final String ID = "bowboost";

    /**
     * Volatile so that readers on other threads see the value onEnable wrote. It is false until
     * onEnable runs.
     */
    private volatile boolean protectBoostProjectiles;

    public BowBoostIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BowBoost"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // true is the fallback given to getBoolean, so protection stays on unless the config
        // disables it.
        protectBoostProjectiles = getConfig().getBoolean("protect_boost_projectiles", true);
        Plugin bowboost = plugin.getServer().getPluginManager().getPlugin("BowBoost");
        if (bowboost == null) throw new Exception("BowBoost plugin not found");
    }

    @Override protected void onDisable() throws Exception { }

    /**
     * Returns the stored setting only and does not check that BowBoost is installed.
     */
    public boolean protectBoostProjectiles() { return protectBoostProjectiles; }
}
