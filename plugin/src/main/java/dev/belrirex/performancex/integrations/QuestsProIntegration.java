/*
 * Verifies during enable that a plugin registered as QuestsPro is loaded, throwing when the
 * server's plugin manager returns null. There is nothing to tear down on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class QuestsProIntegration extends AbstractIntegration {

    public static final String ID = "questspro";

    public QuestsProIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "QuestsPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("QuestsPro");
        if (p == null) throw new Exception("QuestsPro not found");
    }

    @Override protected void onDisable() throws Exception {}
}
