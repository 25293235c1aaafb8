/*
 * Reads a validated spawner protection radius from this integration's config, requires the
 * AdvancedSpawners plugin to be loaded, and keeps a handle to it. The handle is the object
 * returned by a static getInstance found by reflection when that works, and the plugin object
 * otherwise. onEnable sets this state, onDisable drops the handle, and
 * getSpawnerRangeProtectionRadius exposes the radius.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

@SuppressWarnings("unused")
public final class AdvancedSpawnersIntegration extends AbstractIntegration {

    public static final String ID = "advancedspawners";

    private Object advancedSpawnersInstance;
    /**
     * Volatile because onEnable writes it while callers read it through the getter; it holds 16
     * until onEnable runs.
     */
    private volatile int spawnerRangeProtectionRadius;

    public AdvancedSpawnersIntegration(PerformanceXPlugin plugin) {
        super(plugin);
        this.spawnerRangeProtectionRadius = 16;
    }

    @Override
    public String pluginName() {
        return "AdvancedSpawners";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        // The radius is stored before the presence check, so an enable that fails on a missing
        // plugin still leaves the configured value readable.
        this.spawnerRangeProtectionRadius = validator.positiveInt(
            "spawner_range_protection_radius",
            getConfig().getInt("spawner_range_protection_radius", 16),
            16);

        Plugin asPlugin = plugin.getServer().getPluginManager().getPlugin("AdvancedSpawners");
        if (asPlugin == null) {
            throw new Exception("AdvancedSpawners plugin not found");
        }

        try {
            Class<?> apiCls = Class.forName("com.ssomar.spawner.SooMar");
            Method getInstanceMethod = apiCls.getMethod("getInstance");
            this.advancedSpawnersInstance = getInstanceMethod.invoke(null);
        } catch (Throwable t) {
            this.advancedSpawnersInstance = asPlugin;
        }

        plugin.getLogger().info("[PerformanceX] AdvancedSpawners integration enabled (spawnerRangeProtectionRadius=" + this.spawnerRangeProtectionRadius + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        this.advancedSpawnersInstance = null;
        plugin.getLogger().info("[PerformanceX] AdvancedSpawners integration disabled.");
    }

    public int getSpawnerRangeProtectionRadius() {
        return spawnerRangeProtectionRadius;
    }
}
