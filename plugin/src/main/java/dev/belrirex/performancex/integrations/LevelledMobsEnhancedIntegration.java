/*
 * Requires a loaded plugin registered exactly as "LevelledMobs-Enhanced", including the hyphen.
 * onEnable looks it up through the plugin manager and throws if it is absent. Nothing is stored,
 * so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LevelledMobsEnhancedIntegration extends AbstractIntegration {

    public static final String ID = "levelledmobsenhanced";

    public LevelledMobsEnhancedIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LevelledMobs-Enhanced";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("LevelledMobs-Enhanced");
        // The exception is how a missing dependency is reported. No further setup follows the
        // check.
        if (target == null) {
            throw new Exception("LevelledMobs-Enhanced not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
