/*
 * Requires a loaded plugin named "LocketteX", reads two lock-protection settings, and keeps a
 * handle to a LocketteX object. onEnable reads config before the presence check, then tries the
 * static LocketteX.getInstance and falls back to the Bukkit plugin object. It logs the settings
 * once enabled, and onDisable drops the handle and logs.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

public final class LocketteXIntegration extends AbstractIntegration {

    public static final String ID = "lockettex";

    /**
     * Holds either the getInstance result or the Bukkit Plugin itself, so its runtime type varies.
     */
    private Object locketteXInstance;

    private volatile boolean lockedEntityAlwaysProtected = true;
    private volatile int lockProtectionRadius = 3;

    public LocketteXIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LocketteX";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        lockedEntityAlwaysProtected = getConfig().getBoolean("locked_entity_always_protected", true);
        // The radius goes through ConfigValidator.positiveInt, with 3 as the fallback it may
        // substitute.
        lockProtectionRadius = validator.positiveInt("lock_protection_radius",
                getConfig().getInt("lock_protection_radius", 3), 3);

        Plugin lxPlugin = plugin.getServer().getPluginManager().getPlugin("LocketteX");
        if (lxPlugin == null) {
            throw new Exception("LocketteX plugin not found");
        }

        try {
            // Resolves the plugin's own singleton by class name, so there is no compile-time
            // dependency.
            Class<?> locketteXClass = Class.forName("dev.norska.lockettex.LocketteX");
            Method getInstance = locketteXClass.getMethod("getInstance");
            locketteXInstance = getInstance.invoke(null);
        } catch (Throwable ignored) {
            // Any reflection failure, including a missing class, is absorbed, so enabling still
            // succeeds with the plugin object as the handle.
            locketteXInstance = lxPlugin;
        }

        plugin.getLogger().info("[PerformanceX] LocketteX integration enabled (" +
                "lockedEntityAlwaysProtected=" + lockedEntityAlwaysProtected + ", " +
                "lockProtectionRadius=" + lockProtectionRadius + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        locketteXInstance = null;
        plugin.getLogger().info("[PerformanceX] LocketteX integration disabled.");
    }

    public boolean isLockedEntityAlwaysProtected() {
        return lockedEntityAlwaysProtected;
    }

    public int getLockProtectionRadius() {
        return lockProtectionRadius;
    }
}
