/*
 * Reads the exclude_border_effect_entities flag for other code to query and requires a plugin
 * registered as FancyBorder. It keeps a handle to FancyBorder: the object from a static
 * getInstance if reflection finds one, or else the Bukkit plugin object. onDisable drops that
 * handle and logs.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the FancyBorder plugin.
 */
public final class FancyBorderIntegration extends AbstractIntegration {

    public static final String ID = "fancyborder";

    private Object fancyBorderInstance;

    public FancyBorderIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FancyBorder";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read config — exclude_border_effect_entities
        excludeBorderEffectEntities = getConfig().getBoolean("exclude_border_effect_entities", true);

        // Locate FancyBorder plugin instance
        Plugin fbPlugin = plugin.getServer().getPluginManager().getPlugin("FancyBorder");
        if (fbPlugin == null) throw new Exception("FancyBorder plugin not found");

        // Store FancyBorder instance if accessible
        try {
            Class<?> mainClass = Class.forName("com.fancyborder.FancyBorder");
            java.lang.reflect.Method getInstance = mainClass.getMethod("getInstance");
            // invoke(null) only works for a static method; calling a non-static one this way
            // throws, and the catch below falls back to the plugin object.
            fancyBorderInstance = getInstance.invoke(null);
        } catch (Throwable t) {
            // FancyBorder may not have a static getInstance — use plugin reference
            fancyBorderInstance = fbPlugin;
        }

        plugin.getLogger().info("[PerformanceX] FancyBorderIntegration enabled.");
    }

    @Override
    protected void onDisable() throws Exception {
        // Nulled on disable; the next onEnable sets it again.
        fancyBorderInstance = null;
        plugin.getLogger().info("[PerformanceX] FancyBorderIntegration disabled.");
    }

    /**
     * Declared after the methods but still set to true at construction, so the getter returns true
     * before onEnable runs. volatile makes the value onEnable writes visible to other threads.
     */
    private volatile boolean excludeBorderEffectEntities = true;

    public boolean isExcludeBorderEffectEntities() { return excludeBorderEffectEntities; }
}
