/*
 * Exposes the skip_void_world_entities setting to other code. It enables only when a plugin named
 * VoidWorld is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VoidWorldIntegration extends AbstractIntegration {

    public static final String ID = "voidworld";

    /**
     * Volatile so that the value written in onEnable is visible to readers on other threads.
     */
    private volatile boolean skipVoidWorldEntities;

    public VoidWorldIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VoidWorld"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The setting is read before the presence check, so it keeps its configured value (default
        // true) even if enabling then throws.
        skipVoidWorldEntities = getConfig().getBoolean("skip_void_world_entities", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("VoidWorld");
        if (target == null) throw new Exception("VoidWorld plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean skipVoidWorldEntities() { return skipVoidWorldEntities; }
}
