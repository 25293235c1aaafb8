/*
 * Enables the TabTPS integration only when a plugin named TabTPS is loaded. It then holds TabTPS's
 * own singleton if reflection can reach it, and the Bukkit plugin object if not. The
 * exclude_display_entities flag is read on each enable and returned by isExcludeDisplayEntities.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * TabTPS integration.
 * <p>
 * Requires the TabTPS plugin to be loaded, resolves its instance reflectively
 * and exposes the {@code exclude_display_entities} setting.
 */
public final class TabTPSIntegration extends AbstractIntegration {

    public static final String ID = "tabtps";

    private Object tabTPSInstance;
    /**
     * Volatile so that threads calling the getter see the value from the latest enable; it stays
     * true until the first enable.
     */
    private volatile boolean excludeDisplayEntities = true;

    public TabTPSIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TabTPS";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the plugin check, so the flag is updated even when enabling then fails
        // because TabTPS is missing.
        this.excludeDisplayEntities = getConfig().getBoolean("exclude_display_entities", true);

        final Plugin ttPlugin = this.plugin.getServer().getPluginManager().getPlugin("TabTPS");
        if (ttPlugin == null) {
            throw new Exception("TabTPS plugin not found");
        }

        // Catching Throwable covers a missing class, a missing getInstance and one that throws, so
        // enabling still succeeds with the plugin object as the instance.
        try {
            final Class<?> tabTPSCls = Class.forName("xyz.jpenilla.tabtps.common.TabTPS");
            this.tabTPSInstance = tabTPSCls.getMethod("getInstance").invoke(null);
        } catch (final Throwable t) {
            // Fall back to the Bukkit plugin instance
            this.tabTPSInstance = ttPlugin;
        }

        this.plugin.getLogger().info("[PerformanceX] TabTPS integration enabled "
                + "(excludeDisplayEntities=" + this.excludeDisplayEntities + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        // Dropping the reference on disable lets a later enable resolve a fresh instance.
        this.tabTPSInstance = null;
        this.plugin.getLogger().info("[PerformanceX] TabTPS integration disabled.");
    }

    /**
     * @return whether display entities are configured to be excluded.
     */
    public boolean isExcludeDisplayEntities() {
        return this.excludeDisplayEntities;
    }
}
