/*
 * Detects entities that the ActionHealth plugin marks as health displays, for callers that exclude
 * them when exclude_health_display_entities is set (default true). onEnable reads that flag, then
 * throws if ActionHealth is not registered. It stores either the reflectively obtained
 * ActionHealth singleton or, when that lookup fails, the plugin object itself. The stored object
 * only serves as the enabled marker that isHealthDisplayEntity checks.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class ActionHealthIntegration extends AbstractIntegration {

    public static final String ID = "actionhealth";

    private static final String HEALTH_DISPLAY_KEY = "actionhealth";
    private Object actionHealthInstance;
    private volatile boolean excludeHealthDisplayEntities = true;

    public ActionHealthIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ActionHealth"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        excludeHealthDisplayEntities = getConfig().getBoolean("exclude_health_display_entities", true);
        Plugin ahPlugin = plugin.getServer().getPluginManager().getPlugin("ActionHealth");
        if (ahPlugin == null) {
            throw new Exception("ActionHealth plugin not found");
        }
        try {
            Class<?> mainClass = Class.forName("com.nicholasnassar.actionhealth.ActionHealth");
            actionHealthInstance = mainClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // This fallback keeps the field non-null, so detection still runs when the singleton
            // cannot be reached.
            actionHealthInstance = ahPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        actionHealthInstance = null;
    }

    /**
     * An entity counts as a display if it carries a BYTE under the actionhealth:display persistent
     * key or has actionhealth_display metadata. Any exception thrown during these checks yields
     * false.
     */
    public boolean isHealthDisplayEntity(Entity entity) {
        if (entity == null || actionHealthInstance == null) return false;
        try {
            NamespacedKey key = new NamespacedKey(HEALTH_DISPLAY_KEY, "display");
            if (entity.getPersistentDataContainer().has(key, PersistentDataType.BYTE)) return true;
            if (entity.hasMetadata("actionhealth_display")) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    public boolean isExcludeHealthDisplayEntities() { return excludeHealthDisplayEntities; }
}
