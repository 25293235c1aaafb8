/*
 * Holds one config flag, defer_economy_on_lag with default true, and onEnable throws when no
 * plugin named EconomyPlus is registered. The flag is read before the presence check, so it is
 * already set even when that check throws. onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EconomyPlusIntegration extends AbstractIntegration {

    public static final String ID = "economyplus";

    /**
     * volatile so the value written in onEnable is visible to other threads without locking.
     */
    private volatile boolean deferEconomyOnLag;

    public EconomyPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EconomyPlus"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        deferEconomyOnLag = getConfig().getBoolean("defer_economy_on_lag", true);

        var pm = plugin.getServer().getPluginManager();
        Plugin target = pm.getPlugin("EconomyPlus");
        if (target == null) throw new Exception("EconomyPlus plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean deferEconomyOnLag() { return deferEconomyOnLag; }
}
