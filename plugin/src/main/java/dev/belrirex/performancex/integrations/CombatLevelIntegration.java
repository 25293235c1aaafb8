/*
 * Reads two combat-level settings and requires a loaded plugin named CombatLevel; the getters
 * return the values read during the most recent enable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CombatLevelIntegration extends AbstractIntegration {

    public static final String ID = "combatlevel";

    /**
     * Volatile so that reads from other threads see the values written in onEnable.
     */
    private volatile boolean skipHighLevelCombat;
    private volatile int minLevelThreshold;

    public CombatLevelIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CombatLevel";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Settings are read before the presence check, so they are updated even when enable then
        // fails; the defaults are true and 50.
        skipHighLevelCombat = getConfig().getBoolean("skip_high_level_combat", true);
        minLevelThreshold = getConfig().getInt("min_level_threshold", 50);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CombatLevel");
        if (target == null) {
            throw new Exception("CombatLevel plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipHighLevelCombat() {
        return skipHighLevelCombat;
    }

    public int minLevelThreshold() {
        return minLevelThreshold;
    }

}
