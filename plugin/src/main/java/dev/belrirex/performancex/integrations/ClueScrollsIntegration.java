/*
 * Binds the id "cluescrolls" to a plugin called ClueScrolls and, on enable, only checks that it is
 * loaded; nothing is stored and onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ClueScrollsIntegration extends AbstractIntegration {

    public static final String ID = "cluescrolls";

    public ClueScrollsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ClueScrolls";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin reference is used only for this null check and then discarded; null makes the
        // enable step throw.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ClueScrolls");
        if (p == null) {
            throw new Exception("ClueScrolls not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
