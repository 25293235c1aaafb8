/*
 * Detects the ZombieApocalypse server plugin: onEnable asks the server's plugin manager for it by
 * exact name and throws an exception when the plugin is not found.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Presence-only hook. It holds no state and calls nothing in ZombieApocalypse, so disabling has nothing to
 * release.
 */
public final class ZombieApocalypseIntegration extends AbstractIntegration {

    public static final String ID = "zombieapocalypse";

    public ZombieApocalypseIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ZombieApocalypse"; }
    /**
     * The id is the lowercase key, distinct from the cased pluginName.
     */
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This literal repeats pluginName() instead of calling it, so the two must change
        // together; getPlugin returns null when no plugin of that name is loaded.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ZombieApocalypse");
        if (target == null) throw new Exception("ZombieApocalypse not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
