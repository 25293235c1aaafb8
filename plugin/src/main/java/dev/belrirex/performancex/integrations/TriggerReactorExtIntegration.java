/*
 * Checks during enable that a plugin registered as "TriggerReactor" is loaded and throws
 * otherwise; its id "triggerreactor_ext" differs from the looked-up plugin name, and no other
 * state is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.PluginManager;

public final class TriggerReactorExtIntegration extends AbstractIntegration {

    public static final String ID = "triggerreactor_ext";

    public TriggerReactorExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "TriggerReactor"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        PluginManager pm = plugin.getServer().getPluginManager();
        // The lookup uses "TriggerReactor", matching pluginName(), not the id string. Renaming one
        // without the other would make the check look for the wrong plugin.
        if (pm.getPlugin("TriggerReactor") == null) {
            throw new Exception("TriggerReactor not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
