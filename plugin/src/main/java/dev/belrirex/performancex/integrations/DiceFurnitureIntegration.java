package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for DiceFurniture — a furniture plugin.
 * Exposes whether DiceFurniture entities should be excluded from PerformanceX sweeps.
 *
 * <p><b>Config options (integrations/configs/dicefurniture.yml):</b>
 * <ul>
 *   <li>{@code exclude_furniture_entities} (boolean) — exclude DiceFurniture
 *       entities from PerformanceX sweeps (default: {@code true})</li>
 * </ul>
 *
 * @see AbstractIntegration
 */
public final class DiceFurnitureIntegration extends AbstractIntegration {

    /** Lowercase identifier used as the key in {@code integrations/configs/dicefurniture.yml}. */
    public static final String ID = "dicefurniture";

    private Object diceFurnitureInstance;
    private volatile boolean excludeFurnitureEntities = true;

    /**
     * Creates a new DiceFurniture integration for the given plugin.
     *
     * @param plugin the PerformanceX plugin instance
     */
    public DiceFurnitureIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    /** {@inheritDoc} */
    @Override
    public String pluginName() {
        return "DiceFurniture";
    }

    /** {@inheritDoc} */
    @Override
    public String id() {
        return ID;
    }

    /** {@inheritDoc} */
    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag reflects config even when enable then
        // throws.
        this.excludeFurnitureEntities = getConfig().getBoolean("exclude_furniture_entities", true);

        final Plugin dfPlugin =
                plugin.getServer().getPluginManager().getPlugin("DiceFurniture");
        // A missing plugin aborts enable before any reflection is attempted.
        if (dfPlugin == null) {
            throw new Exception("DiceFurniture plugin not found");
        }

        // Any failure of the class lookup, method lookup or static getInstance call falls back to
        // the Bukkit plugin object.
        try {
            // Attempt to access a DiceFurniture API entry point
            this.diceFurnitureInstance =
                    Class.forName("com.dicefurniture.DiceFurniturePlugin")
                            .getMethod("getInstance")
                            .invoke(null);
        } catch (final Throwable ignored) {
            // Fallback: the plugin itself
            this.diceFurnitureInstance = dfPlugin;
        }

        // Logs the effective flag value after the config read.
        this.plugin.getLogger().info(
                "[PerformanceX] DiceFurniture integration enabled (excludeFurnitureEntities="
                + this.excludeFurnitureEntities + ").");
    }

    /** {@inheritDoc} */
    @Override
    protected void onDisable() throws Exception {
        // Only the cached instance is cleared; excludeFurnitureEntities keeps its last value after
        // disable.
        this.diceFurnitureInstance = null;
        this.plugin.getLogger().info("[PerformanceX] DiceFurniture integration disabled.");
    }

    /**
     * Tells sweep tasks whether DiceFurniture entities should be excluded.
     *
     * @return {@code true} if DiceFurniture entities must be excluded from sweeps
     */
    public boolean isExcludeFurnitureEntities() {
        return this.excludeFurnitureEntities;
    }
}
