/*
 * Reflectively reaches the factions plugin's faction manager so callers can test whether a
 * location belongs to any faction. onEnable reads two settings, loads the main class, and takes
 * the registered Bukkit plugin as the receiver. It resolves getFactionManager on the main class
 * and getFactionAt on the manager's runtime class. isInFactionTerritory fetches the manager again
 * on each call and treats a non-null faction as territory, returning false on any failure or once
 * disable has cleared the handles.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;

public final class UltimateFactionsIntegration extends AbstractIntegration {

    public static final String ID = "ultimatefactions";

    private Object pluginInstance; // would be com.craftaro.ultimatefactions.UltimateFactions
    private Method getFactionManager;
    private Method getFactionAt;

    private volatile boolean protectFactionEntities = true;
    /**
     * -1 is the default when the key is unset. The configured integer is stored as-is with no
     * validator, and this class only exposes it through the getter.
     */
    private volatile int factionEntityCapOverride = -1;

    public UltimateFactionsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "UltimateFactions"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.protectFactionEntities = getConfig().getBoolean("protect_faction_entities", true);
        this.factionEntityCapOverride = getConfig().getInt("faction_entity_cap_override", -1);

        // Resolve the plugin's main class reflectively.
        Class<?> mainCls = Class.forName("com.craftaro.ultimatefactions.UltimateFactions");
        // Class.forName above runs first, so a missing class throws ClassNotFoundException before
        // this null check is reached.
        Object pm = plugin.getServer().getPluginManager().getPlugin("UltimateFactions");
        this.pluginInstance = pm;
        if (pluginInstance == null) {
            throw new IllegalStateException("UltimateFactions plugin instance not found");
        }
        // The method comes from the main class but is invoked on the registered plugin object.
        // This works only if that object is an instance of the class.
        this.getFactionManager = mainCls.getMethod("getFactionManager");

        // The manager is fetched here only to find getFactionAt on its runtime class. It is not
        // stored, and each territory check fetches it again.
        Object manager = getFactionManager.invoke(pluginInstance);
        getFactionAt = manager.getClass().getMethod("getFactionAt", Location.class);
        debug("Resolved UltimateFactions FactionManager#getFactionAt(Location)");
    }

    @Override
    protected void onDisable() throws Exception {
        pluginInstance = null;
        getFactionManager = null;
        getFactionAt = null;
    }

    /** Returns true when {@code loc} is inside any faction's territory. */
    public boolean isInFactionTerritory(Location loc) {
        if (loc == null || pluginInstance == null || getFactionManager == null || getFactionAt == null) {
            return false;
        }
        try {
            Object manager = getFactionManager.invoke(pluginInstance);
            if (manager == null) return false;
            // If a later call returns a manager of a different class than the one seen at enable,
            // invoke throws and the catch returns false.
            Object faction = getFactionAt.invoke(manager, loc);
            return faction != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isProtectFactionEntities() {
        return protectFactionEntities;
    }

    public int getFactionEntityCapOverride() {
        return factionEntityCapOverride;
    }
}
