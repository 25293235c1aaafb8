/*
 * Has no settings of its own: enabling only checks that a plugin named DailyBonus is loaded, and
 * disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DailyBonusIntegration extends AbstractIntegration {

    public static final String ID = "dailybonus";

    public DailyBonusIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "DailyBonus"; }
    @Override public String id()   { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("DailyBonus");
        // The throw is the only outcome of a failed lookup, and the returned plugin object is
        // discarded.
        if (p == null) throw new Exception("DailyBonus not found");
    }

    @Override protected void onDisable() throws Exception {}
}
