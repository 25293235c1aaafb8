/*
 * Reads one exclusion flag from config when enabled, confirms that the HologramLib plugin is
 * loaded, and keeps a reflectively obtained handle; onEnable must run before the getter reports
 * the configured value, and onDisable drops the handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with HologramLib.
 *
 * HologramLib creates hologram display entities. These can be protected
 * from culling and entity limiting.
 */
public final class HologramLibIntegration extends AbstractIntegration {

    public static final String ID = "hologramlib";

    private Object hologramLibInstance;
    /**
     * Volatile so that the value read in onEnable is visible to callers on other threads; it stays
     * true until the config is read.
     */
    private volatile boolean excludeHologramLibEntities = true;

    public HologramLibIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "HologramLib"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is updated even when enabling then throws;
        // it defaults to true when the key is absent.
        excludeHologramLibEntities = getConfig().getBoolean("exclude_hologram_lib_entities", true);

        Plugin hlPlugin = plugin.getServer().getPluginManager().getPlugin("HologramLib");
        if (hlPlugin == null) {
            throw new Exception("HologramLib plugin not found");
        }

        try {
            Class<?> hlClass = Class.forName("eu.decentsoftware.holograms.api.DHAPI");
            // The return value of a static getHolograms call is stored as the handle; catching
            // Throwable sends a missing class, a missing method or an error inside the call to the
            // loaded plugin object instead.
            hologramLibInstance = hlClass.getMethod("getHolograms").invoke(null);
        } catch (Throwable t) {
            hologramLibInstance = hlPlugin;
        }

        plugin.getLogger().info("[PerformanceX] HologramLib integration enabled (excludeHologramLibEntities=" + excludeHologramLibEntities + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        // Only the handle is cleared; the exclusion flag keeps the value read at the last enable.
        hologramLibInstance = null;
        plugin.getLogger().info("[PerformanceX] HologramLib integration disabled.");
    }

    /** Whether hologram entities should be excluded from culling and limiting. */
    public boolean isExcludeHologramLibEntities() { return excludeHologramLibEntities; }
}
