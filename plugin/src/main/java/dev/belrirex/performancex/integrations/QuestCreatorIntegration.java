/*
 * Checks on enable that a plugin named QuestCreator is loaded on the server, and throws to stop
 * enabling if the lookup returns null. There is no state, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class QuestCreatorIntegration extends AbstractIntegration {

    public static final String ID = "questcreator";

    public QuestCreatorIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "QuestCreator"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("QuestCreator");
        if (p == null) throw new Exception("QuestCreator not found");
    }

    @Override protected void onDisable() throws Exception {}
}
