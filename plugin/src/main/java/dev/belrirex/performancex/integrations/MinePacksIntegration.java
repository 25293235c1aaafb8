/*
 * Reads three exclusion flags from config, requires the MinePacks plugin to be loaded, and keeps a
 * handle obtained from MinePacks' static getInstance, or the plugin object itself when that call
 * fails. Callers read the flags through the three getters. The flags are true until onEnable runs
 * and keep their last values after onDisable. Enable and disable each log one line.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MinePacks integration.
 *
 * <p>Resolves the MinePacks instance via reflection and exposes the
 * exclusion settings for backpack displays, backpack entities and
 * storage tile entities.</p>
 */
public final class MinePacksIntegration extends AbstractIntegration {

    public static final String ID = "minepacks";

    private volatile boolean excludeBackpackDisplays = true;
    private volatile boolean backpackEntityExclusion = true;
    private volatile boolean storageTileExclusion = true;
    /**
     * Not volatile, unlike the flags; set in onEnable and cleared in onDisable.
     */
    private Object minePacksInstance;

    public MinePacksIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MinePacks"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flags are read before the plugin check, so they are updated even when enabling then
        // fails.
        excludeBackpackDisplays = getConfig().getBoolean("exclude_backpack_displays", true);
        backpackEntityExclusion = getConfig().getBoolean("backpack_entity_exclusion", true);
        storageTileExclusion = getConfig().getBoolean("storage_tile_exclusion", true);

        final Plugin mpPlugin = plugin.getServer().getPluginManager().getPlugin("MinePacks");
        if (mpPlugin == null) {
            throw new Exception("MinePacks plugin not found");
        }

        // Any failure here, from a missing class to a throwing getInstance, is caught, so enabling
        // still succeeds with the plugin object as the handle.
        try {
            final Class<?> clazz = Class.forName("at.pcgamingfreaks.MinePacks.Bukkit.MinePacks");
            final java.lang.reflect.Method getInstance = clazz.getMethod("getInstance");
            // getInstance is static, hence the null receiver.
            minePacksInstance = getInstance.invoke(null);
        } catch (final Throwable t) {
            minePacksInstance = mpPlugin;
        }

        plugin.getLogger().info("[PerformanceX] MinePacks integration enabled"
                + " (excludeBackpackDisplays=" + excludeBackpackDisplays
                + ", backpackEntityExclusion=" + backpackEntityExclusion
                + ", storageTileExclusion=" + storageTileExclusion + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        // Only the handle is cleared; the flags keep their values for any later read.
        minePacksInstance = null;
        plugin.getLogger().info("[PerformanceX] MinePacks integration disabled.");
    }

    public boolean isExcludeBackpackDisplays() {
        return excludeBackpackDisplays;
    }

    public boolean isBackpackEntityExclusion() {
        return backpackEntityExclusion;
    }

    public boolean isStorageTileExclusion() {
        return storageTileExclusion;
    }
}
