/*
 * Detects entities carrying a capturable marker, with a config flag telling callers whether such
 * entities should be protected. onEnable reads the flag, requires the plugin to be registered, and
 * keeps either the plugin's singleton or, if that cannot be obtained, the Bukkit plugin object.
 * isCapturableEntity only needs that reference to be non-null, then checks a persistent-data key
 * and a metadata tag on the entity itself.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class UltimateCatcherIntegration extends AbstractIntegration {

    public static final String ID = "ultimatecatcher";

    /**
     * Used only as a non-null marker. Its value is never invoked, so either source works, and
     * onDisable's reset makes isCapturableEntity return false.
     */
    private Object ultimateCatcherInstance;
    private volatile boolean protectCapturableEntities = true;

    public UltimateCatcherIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "UltimateCatcher"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This is read before the presence check, so a failed enable still leaves the newly
        // configured value in place.
        this.protectCapturableEntities = getConfig().getBoolean("protect_capturable_entities", true);

        Plugin ucPlugin = plugin.getServer().getPluginManager().getPlugin("UltimateCatcher");
        if (ucPlugin == null) {
            throw new Exception("UltimateCatcher plugin not found");
        }
        // Catching Throwable means a missing class, a missing method, or an exception from
        // getInstance all fall back to the plugin object instead of failing enable.
        try {
            Class<?> ucCls = Class.forName("com.craftaro.ultimatecatcher.UltimateCatcher");
            this.ultimateCatcherInstance = ucCls.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // Fallback: use the Bukkit plugin instance.
            this.ultimateCatcherInstance = ucPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        ultimateCatcherInstance = null;
    }

    /** True when the entity carries UltimateCatcher's capturable marker. Never throws. */
    public boolean isCapturableEntity(Entity entity) {
        if (entity == null || ultimateCatcherInstance == null) return false;
        try {
            // Check both the namespaced PDC key and the metadata tag.
            NamespacedKey key = new NamespacedKey("ultimatecatcher", "capturable");
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            // has with a type argument only matches values stored as BYTE. A marker written with
            // another data type is not detected by this check.
            if (pdc.has(key, PersistentDataType.BYTE)) return true;

            // The metadata tag is the second way to detect the marker. An entity marked by either
            // mechanism counts as capturable.
            if (entity.hasMetadata("ultimatecatcher_capturable")) return true;
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isProtectCapturableEntities() {
        return protectCapturableEntities;
    }
}
