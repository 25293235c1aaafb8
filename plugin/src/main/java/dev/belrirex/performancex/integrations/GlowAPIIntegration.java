/*
 * Reads one exclusion flag from this integration's config, then requires a loaded GlowAPI plugin
 * and builds a handle for it by reflection, falling back to the plugin object itself. Both
 * enabling and disabling write a log line. The getter reports the field default, true, until
 * onEnable has run.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with GlowAPI.
 *
 * Exposes whether glow-tagged entities should be excluded from processing.
 */
public final class GlowAPIIntegration extends AbstractIntegration {

    public static final String ID = "glowapi";

    /**
     * Set only between onEnable and onDisable, and null outside that span.
     */
    private Object glowApiInstance;
    private volatile boolean excludeGlowTaggedEntities = true;

    public GlowAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GlowAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so a failed enable still leaves the configured value in
        // place.
        this.excludeGlowTaggedEntities = getConfig().getBoolean("exclude_glow_tagged_entities", true);

        Plugin gaPlugin =
                plugin.getServer().getPluginManager().getPlugin("GlowAPI");
        if (gaPlugin == null) {
            throw new Exception("GlowAPI plugin not found");
        }

        // Prefer a GlowingEntities instance; fall back to the plugin itself
        try {
            Class<?> api = Class.forName("fr.skytasul.glowingentities.GlowingEntities");
            // Passes the plugin to the first public constructor. A missing class, an empty
            // constructor array or an argument mismatch all throw and land in the catch below.
            this.glowApiInstance = api.getConstructors()[0].newInstance(gaPlugin);
        } catch (Throwable t) {
            // The fallback keeps the handle non-null whenever the plugin was found.
            this.glowApiInstance = gaPlugin;
        }

        plugin.getLogger().info("[PerformanceX] GlowAPI integration enabled"
                + " (excludeGlowTaggedEntities=" + excludeGlowTaggedEntities + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        this.glowApiInstance = null;
        plugin.getLogger().info("[PerformanceX] GlowAPI integration disabled.");
    }

    public boolean isExcludeGlowTaggedEntities() { return excludeGlowTaggedEntities; }
}
