/*
 * Ties the integration framework to the Arena plugin and exposes one setting, whether arena
 * entities are protected. Enabling reads that setting and then checks that Arena is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArenaIntegration extends AbstractIntegration {

    public static final String ID = "arena";

    /**
     * Volatile because it is written in onEnable and read through the getter, possibly from other
     * threads. It stays false until onEnable runs.
     */
    private volatile boolean protectArenaEntities;

    public ArenaIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Arena";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it keeps its configured value even when
        // enabling then fails.
        protectArenaEntities = getConfig().getBoolean("protect_arena_entities", true);

        final Plugin target = plugin.getServer().getPluginManager().getPlugin("Arena");
        if (target == null) throw new Exception("Arena plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectArenaEntities() {
        return protectArenaEntities;
    }
}
