/*
 * Checks that VaultUnlocked is loaded and reads the coordinate_economy_entity_tasks flag. It then
 * stores the result of the static vault2 Economy.getInstance(), or the plugin object itself if
 * that call fails in any way. The flag is published through a volatile field and a getter, and
 * onDisable drops the stored reference. Both enable and disable are logged.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

/**
 * Reflection-resolves VaultUnlocked and exposes the coordinate_economy_entity_tasks flag.
 */
public final class VaultUnlockedIntegration extends AbstractIntegration {

    public static final String ID = "vaultunlocked";

    private Object vaultUnlockedInstance;
    private volatile boolean coordinateEconomyEntityTasks = true;

    public VaultUnlockedIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VaultUnlocked";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the configured value is kept even when onEnable then
        // throws.
        coordinateEconomyEntityTasks = getConfig().getBoolean("coordinate_economy_entity_tasks", true);
        Plugin vuPlugin = plugin.getServer().getPluginManager().getPlugin("VaultUnlocked");
        if (vuPlugin == null) {
            throw new Exception("VaultUnlocked plugin not found");
        }
        // The Throwable handler below catches every failure in this block, including a missing
        // class, a missing method or an error thrown inside getInstance. This step therefore never
        // makes onEnable fail.
        try {
            final Class<?> economyClass = Class.forName("net.milkbowl.vault2.economy.Economy");
            final Method getInstance = economyClass.getMethod("getInstance");
            // getInstance is static, hence the null receiver.
            vaultUnlockedInstance = getInstance.invoke(null);
        } catch (final Throwable t) {
            // Economy API unavailable; fall back to the plugin instance.
            vaultUnlockedInstance = vuPlugin;
        }
        plugin.getLogger().info(
                "[PerformanceX] VaultUnlocked integration enabled (coordinateEconomyEntityTasks=" + coordinateEconomyEntityTasks + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        vaultUnlockedInstance = null;
        plugin.getLogger().info("[PerformanceX] VaultUnlocked integration disabled.");
    }

    public boolean isCoordinateEconomyEntityTasks() {
        return coordinateEconomyEntityTasks;
    }
}
