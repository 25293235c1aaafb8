/*
 * Hooks EpicSpawners through reflection so other code can ask whether an entity came from one of
 * its spawners, and exposes two related settings. onEnable reads the settings and then resolves
 * the main class, its static getInstance and getSpawnerManager, and the SpawnerManager class. A
 * missing class or either of those two methods makes enable throw. isSpawnerEntity is optional:
 * when it resolves, each query walks instance, then manager, then the check; when it does not,
 * queries fall back to entity metadata.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;

public final class EpicSpawnersIntegration extends AbstractIntegration {
    public static final String ID = "epicspawners";

    private Class<?> epicSpawnersClass;
    private Method getInstance;
    private Method getSpawnerManager;
    private Method isSpawnerEntity;
    /**
     * Not cleared by onDisable, so the last loaded values stay readable after disable.
     */
    private boolean protectBoostedSpawnerEntities;
    /**
     * Read raw from config with a default of 1.5.
     */
    private double boostedSpawnerEntityCapMultiplier;

    public EpicSpawnersIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "EpicSpawners"; }

    @Override protected void onEnable() throws Exception {
        boostedSpawnerEntityCapMultiplier = getConfig().getDouble(
                "boosted_spawner_entity_cap_multiplier", 1.5);
        protectBoostedSpawnerEntities = getConfig().getBoolean(
                "protect_boosted_spawner_entities", true);
        // Class.forName and getMethod throw when EpicSpawners or these methods are absent, which
        // aborts enable before anything further is resolved.
        epicSpawnersClass = Class.forName("com.songoda.epicspawners.EpicSpawners");
        getInstance = epicSpawnersClass.getMethod("getInstance");
        getSpawnerManager = epicSpawnersClass.getMethod("getSpawnerManager");
        Class<?> spawnerManagerCls = Class.forName(
                "com.songoda.epicspawners.spawner.SpawnerManager");
        // Only this method is optional; a NoSuchMethodException is caught and leaves it null.
        try {
            isSpawnerEntity = spawnerManagerCls.getMethod(
                    "isSpawnerEntity", Entity.class);
        } catch (NoSuchMethodException e) {
            // Fall back to metadata-based detection.
            isSpawnerEntity = null;
        }
    }

    @Override protected void onDisable() throws Exception {
        epicSpawnersClass = null;
        getInstance = null;
        getSpawnerManager = null;
        isSpawnerEntity = null;
    }

    public boolean isBoostedSpawnerEntity(Entity entity) {
        // Also returns false before enable or after disable, because onDisable nulls the reflected
        // methods.
        if (entity == null || getInstance == null || getSpawnerManager == null) return false;
        try {
            if (isSpawnerEntity != null) {
                // The instance and manager are fetched again on every call rather than cached.
                Object instance = getInstance.invoke(null);
                if (instance == null) return false;
                Object spawnerManager = getSpawnerManager.invoke(instance);
                if (spawnerManager == null) return false;
                Object result = isSpawnerEntity.invoke(spawnerManager, entity);
                // Boolean.TRUE.equals yields false for null or non-Boolean results instead of
                // throwing on unboxing.
                return Boolean.TRUE.equals(result);
            }
            // Metadata fallback.
            return entity.hasMetadata("EpicSpawners");
        } catch (Throwable t) {
            // Any reflective or runtime failure is treated as "not a spawner entity".
            return false;
        }
    }

    public boolean isProtectBoostedSpawnerEntities() { return protectBoostedSpawnerEntities; }

    public double getBoostedSpawnerEntityCapMultiplier() { return boostedSpawnerEntityCapMultiplier; }
}
