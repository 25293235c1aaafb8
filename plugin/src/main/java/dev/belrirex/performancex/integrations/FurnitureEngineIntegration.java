/*
 * Looks up FurnitureEngine when enabled and keeps a handle to it. A reflective static accessor is
 * preferred, and the server's registered plugin object is the last fallback. The
 * exclude_furniture_entities setting is cached in a volatile field for other code to read through
 * isExcludeFurnitureEntities(). onDisable clears the handle, while the toggle keeps its last
 * loaded value.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for FurnitureEngine.
 *
 * <p>Resolves the FurnitureEngine instance via reflection ({@code getInstance} or
 * {@code getPlugin}), falling back to the Bukkit plugin instance, and exposes the
 * {@code exclude_furniture_entities} toggle.
 */
public final class FurnitureEngineIntegration extends AbstractIntegration {

    public static final String ID = "furnitureengine";

    private Object furnitureEnginePlugin;

    /**
     * The field is volatile, so a value written during enable is visible to readers on other
     * threads. It stays true until onEnable reads the config.
     */
    private volatile boolean excludeFurnitureEntities = true;

    public FurnitureEngineIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FurnitureEngine";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The toggle is read before the presence check, so it takes the configured value even when
        // enabling then throws.
        excludeFurnitureEntities = getConfig().getBoolean("exclude_furniture_entities", true);
        Plugin fePlugin = plugin.getServer().getPluginManager().getPlugin("FurnitureEngine");
        if (fePlugin == null) {
            throw new Exception("FurnitureEngine plugin not found");
        }
        // Catching Throwable means a missing class, a missing method or an exception inside the
        // call all fall through to the next source. For example, a class without getInstance is
        // tried with getPlugin, then with the registered plugin object.
        try {
            furnitureEnginePlugin = Class.forName("me.quickscythe.furnitureengine.FurnitureEngine")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable ignored) {
            try {
                furnitureEnginePlugin = Class.forName("me.quickscythe.furnitureengine.FurnitureEngine")
                        .getMethod("getPlugin")
                        .invoke(null);
            } catch (Throwable ignored2) {
                furnitureEnginePlugin = fePlugin;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Only the handle is cleared here; excludeFurnitureEntities is not reset.
        furnitureEnginePlugin = null;
    }

    public boolean isExcludeFurnitureEntities() {
        return excludeFurnitureEntities;
    }
}
