/*
 * Reads one protection flag from config and requires a plugin named EcoMobs to be registered,
 * throwing otherwise. It then keeps a handle to that plugin, taken from a static getInstance
 * method found by reflection or, failing that, the registered plugin object itself. Until onEnable
 * runs, isProtectEcoMobEntities reports true; onDisable drops the handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EcoMobsIntegration extends AbstractIntegration {

    public static final String ID = "ecomobs";

    private Object ecoMobsPlugin;
    /**
     * volatile so the value written in onEnable is visible to threads that read it later without
     * locking.
     */
    private volatile boolean protectEcoMobEntities = true;

    public EcoMobsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoMobs"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectEcoMobEntities = getConfig().getBoolean("protect_eco_mob_entities", true);

        var pm = plugin.getServer().getPluginManager();
        Plugin emPlugin = pm.getPlugin("EcoMobs");
        if (emPlugin == null) {
            throw new Exception("EcoMobs plugin not found");
        }

        // Any failure in this block falls back to the registered plugin object, so this step never
        // aborts onEnable.
        try {
            Class<?> apiCls = Class.forName("com.willfp.ecomobs.EcoMobsPlugin");
            java.lang.reflect.Method getInstance = apiCls.getMethod("getInstance");
            ecoMobsPlugin = getInstance.invoke(null);
        } catch (Throwable t) {
            ecoMobsPlugin = emPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        ecoMobsPlugin = null;
    }

    public boolean isProtectEcoMobEntities() { return protectEcoMobEntities; }
}
