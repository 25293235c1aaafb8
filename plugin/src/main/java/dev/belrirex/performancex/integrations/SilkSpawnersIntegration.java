/*
 * Integration that reads one protection option, requires a loaded plugin named "SilkSpawners", and
 * then resolves an API object by reflection. It calls a static getInstance on the main class and
 * prefers its getAPI result when that method exists. Any other reflective failure propagates out
 * of onEnable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

public final class SilkSpawnersIntegration extends AbstractIntegration {

    public static final String ID = "silkspawners";

    private Object silkSpawnersApi;
    /**
     * Volatile and true by default until onEnable reads config; it is not reset on disable.
     */
    private volatile boolean protectSpawnerRangeEntities = true;

    public SilkSpawnersIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SilkSpawners";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectSpawnerRangeEntities = getConfig().getBoolean("protect_spawner_range_entities", true);
        Plugin ssPlugin = plugin.getServer().getPluginManager().getPlugin("SilkSpawners");
        if (ssPlugin == null) {
            throw new Exception("SilkSpawners plugin not found");
        }

        // Class.forName throws ClassNotFoundException when the class is absent; unlike the getAPI
        // step, nothing catches this, so enable fails.
        Class<?> pluginCls = Class.forName("de.dustplanet.silkspawners.SilkSpawners");
        // Passing null to invoke works only for a static method; a non-static getInstance would
        // make invoke throw.
        Object pluginInstance = pluginCls.getMethod("getInstance").invoke(null);
        try {
            Method getApi = pluginCls.getMethod("getAPI");
            silkSpawnersApi = getApi.invoke(pluginInstance);
        } catch (NoSuchMethodException ignored) {
            // Falling back to the main instance means silkSpawnersApi is non-null after any
            // successful enable.
            silkSpawnersApi = pluginInstance;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        silkSpawnersApi = null;
    }

    public boolean isProtectSpawnerRangeEntities() {
        return protectSpawnerRangeEntities;
    }
}
