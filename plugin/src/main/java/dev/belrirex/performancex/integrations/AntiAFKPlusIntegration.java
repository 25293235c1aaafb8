/*
 * Reports whether a player is AFK according to AntiAFKPlus, using reflection, and exposes two AFK
 * settings. onEnable reads the settings, loads the plugin's main class by name (a missing class
 * fails enabling), obtains the plugin instance, and then resolves one of two routes: per-player
 * data followed by isAFK, or a direct isAFK(Player). isAfk prefers the data route and returns
 * false on any failure or missing handle. onDisable clears every handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class AntiAFKPlusIntegration extends AbstractIntegration {

    public static final String ID = "antiafkplus";

    private Object pluginInstance;
    private Method getPlayerData;
    private Method isAfkOnData;
    private Method isAfkDirect;

    private volatile boolean syncAfkState = true;
    private volatile boolean preferPerformancexAfk = false;

    public AntiAFKPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiAFKPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        syncAfkState = getConfig().getBoolean("sync_afk_state", true);
        preferPerformancexAfk = getConfig().getBoolean("prefer_performancex_afk", false);

        Class<?> cls = Class.forName("me.konsolas.aafkp.AntiAFKPlus");

        Plugin bPlugin = plugin.getServer().getPluginManager().getPlugin("AntiAFKPlus");
        // The registered plugin is used only if it is an instance of the loaded class; otherwise a
        // static getInstance is tried. If getInstance does not exist, the instance stays null and
        // enabling fails below.
        if (bPlugin != null && cls.isInstance(bPlugin)) {
            pluginInstance = bPlugin;
        } else {
            try {
                Method instMethod = cls.getMethod("getInstance");
                pluginInstance = instMethod.invoke(null);
            } catch (NoSuchMethodException ignored) {
                pluginInstance = null;
            }
        }
        if (pluginInstance == null) throw new Exception("AntiAFKPlus instance is null");

        try {
            getPlayerData = pluginInstance.getClass().getMethod("getPlayerData", Player.class);
            Object sampleData = null;
            // Online players are sampled until one yields non-null data, so isAFK is looked up on
            // the real runtime data class. With nobody online, or only null data, a fixed class
            // name is used instead.
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                sampleData = getPlayerData.invoke(pluginInstance, p);
                if (sampleData != null) break;
            }
            if (sampleData == null) {
                Class<?> dataCls = Class.forName("me.konsolas.aafkp.PlayerData");
                isAfkOnData = dataCls.getMethod("isAFK");
            } else {
                isAfkOnData = sampleData.getClass().getMethod("isAFK");
            }
        } catch (Throwable t) {
            // Any failure on the data route, including a missing class, clears both handles. This
            // keeps isAfk from using a half-resolved route and lets the direct method be probed.
            getPlayerData = null;
            isAfkOnData = null;
        }

        // The direct method is probed only when the data route is unavailable. If neither route
        // resolves, isAfk always returns false.
        if (getPlayerData == null) {
            try {
                isAfkDirect = pluginInstance.getClass().getMethod("isAFK", Player.class);
            } catch (NoSuchMethodException e) {
                isAfkDirect = null;
            }
        }

        debug("AFK method: " + (getPlayerData != null ? "getPlayerData+isAFK"
                : (isAfkDirect != null) ? "isAFK(Player)" : "unavailable"));
    }

    @Override
    protected void onDisable() throws Exception {
        pluginInstance = null; getPlayerData = null; isAfkOnData = null; isAfkDirect = null;
    }

    public boolean isAfk(Player player) {
        if (player == null || pluginInstance == null) return false;
        try {
            if (getPlayerData != null && isAfkOnData != null) {
                Object data = getPlayerData.invoke(pluginInstance, player);
                if (data == null) return false;
                Object result = isAfkOnData.invoke(data);
                // Only a Boolean true counts as AFK; null or any other result type gives false.
                return result instanceof Boolean && (Boolean) result;
            }
            if (isAfkDirect != null) {
                Object result = isAfkDirect.invoke(pluginInstance, player);
                return result instanceof Boolean && (Boolean) result;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean isSyncAfkState()         { return syncAfkState; }
    public boolean isPreferPerformancexAfk(){ return preferPerformancexAfk; }
}
