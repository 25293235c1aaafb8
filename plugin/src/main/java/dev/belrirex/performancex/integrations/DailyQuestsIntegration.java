/*
 * Has no settings of its own: enabling only checks that a plugin named DailyQuests is loaded, and
 * disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DailyQuestsIntegration extends AbstractIntegration {

    public static final String ID = "dailyquests";

    public DailyQuestsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "DailyQuests"; }
    @Override public String id()   { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("DailyQuests");
        // The throw is the only outcome of a failed lookup, and the returned plugin object is
        // discarded.
        if (p == null) throw new Exception("DailyQuests not found");
    }

    @Override protected void onDisable() throws Exception {}
}
