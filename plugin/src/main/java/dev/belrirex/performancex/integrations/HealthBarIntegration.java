/*
 * Reads one exclusion flag from this integration's config when enabled, confirms that the
 * HealthBar plugin is loaded, and keeps a handle to it obtained reflectively. onEnable must run
 * before the getter reports the configured value. onDisable drops the handle, but the flag keeps
 * its last value.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with HealthBar.
 *
 * Reads whether health bar display entities should be excluded from culling.
 */
public final class HealthBarIntegration extends AbstractIntegration {

    public static final String ID = "healthbar";

    private Object healthBarInstance;
    /**
     * Volatile so that a value written by onEnable is visible to any thread that later calls the
     * getter; it stays true until the config is read.
     */
    private volatile boolean excludeHealthBarEntities = true;

    public HealthBarIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "HealthBar"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is updated even when enabling then throws;
        // defaults to true when the key is absent.
        excludeHealthBarEntities = getConfig().getBoolean("exclude_health_bar_entities", true);

        Plugin hbPlugin = plugin.getServer().getPluginManager().getPlugin("HealthBar");
        if (hbPlugin == null) {
            throw new Exception("HealthBar plugin not found");
        }

        // Prefer the API singleton, fall back to the plugin instance
        try {
            Class<?> hbClass = Class.forName("com.gmail.burbur.healthbar.HealthBar");
            // invoke(null) calls a static getInstance; catching Throwable sends a missing class, a
            // missing method or an error inside the call to the fallback.
            healthBarInstance = hbClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            healthBarInstance = hbPlugin;
        }

        plugin.getLogger().info("[PerformanceX] HealthBar integration enabled (excludeHealthBarEntities=" + excludeHealthBarEntities + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        // Only the handle is cleared; the exclusion flag keeps the value read at the last enable.
        healthBarInstance = null;
        plugin.getLogger().info("[PerformanceX] HealthBar integration disabled.");
    }

    /** Whether health bar display entities should be excluded from culling. */
    public boolean isExcludeHealthBarEntities() { return excludeHealthBarEntities; }
}
