/*
 * Uses Essentials, through reflection, to tell whether a player is AFK and whether any AFK player
 * is near a location, and exposes three AFK-related settings. onEnable reads config, requires the
 * Essentials plugin, and resolves getUser(Player) on the plugin's runtime class. It then resolves
 * isAfk either from the runtime class of the first online player's user object or, when there is
 * none, from a named User class. isAfk calls getUser and then isAfk for each query, and
 * hasAfkPlayerNearby applies that check to every player in the location's world.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class EssentialsXIntegration extends AbstractIntegration {
    public static final String ID = "essentialsx";

    /**
     * The Essentials Plugin object itself, used as the receiver for getUser.
     */
    private Object essentials;
    private Method getUser;
    private Method isAfk;

    private int afkProtectRadius = 32;
    private boolean afkItemClearSkip = true;
    /**
     * Stored in milliseconds although the config key is in seconds.
     */
    private long afkItemDespawnExtendMs = 300000L;

    public EssentialsXIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Essentials"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        afkProtectRadius = v.positiveInt("afk_protect_radius",
                getConfig().getInt("afk_protect_radius", 32), 32);
        afkItemClearSkip = getConfig().getBoolean("afk_item_clear_skip", true);
        // Seconds are converted to milliseconds: the default of 300 becomes 300000.
        afkItemDespawnExtendMs = getConfig().getLong("afk_item_despawn_extend_seconds", 300L) * 1000L;

        Plugin esPlugin = plugin.getServer().getPluginManager().getPlugin("Essentials");
        if (esPlugin == null) throw new Exception("Essentials plugin not found");
        essentials = esPlugin;

        Class<?> esCls = esPlugin.getClass();
        // Resolved on the plugin's runtime class; a missing getUser(Player) throws and aborts
        // enable.
        getUser = esCls.getMethod("getUser", Player.class);

        // Resolve isAfk from the first reachable user object.
        Object sampleUser = null;
        // Stops at the first player whose user lookup is non-null; with no players online, the
        // loop never runs.
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            sampleUser = getUser.invoke(essentials, p);
            if (sampleUser != null) break;
        }
        if (sampleUser != null) {
            // Using the user object's runtime class finds isAfk even when that class differs from
            // the named fallback.
            isAfk = sampleUser.getClass().getMethod("isAfk");
        } else {
            // No user available; fall back to the Essentials User class.
            Class<?> userCls = Class.forName("com.earth2me.essentials.User");
            // Class.forName or getMethod throws here if that class or method is absent, aborting
            // enable.
            isAfk = userCls.getMethod("isAfk");
        }
    }

    @Override protected void onDisable() throws Exception {
        essentials = null;
        getUser = null;
        isAfk = null;
    }

    public boolean isAfk(Player player) {
        // Returns false before enable or after disable, because onDisable nulls these references.
        if (player == null || essentials == null || getUser == null || isAfk == null) return false;
        try {
            Object user = getUser.invoke(essentials, player);
            if (user == null) return false;
            Object result = isAfk.invoke(user);
            // Null or non-Boolean results count as not AFK.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean hasAfkPlayerNearby(Location loc) {
        if (loc == null || loc.getWorld() == null || essentials == null) return false;
        // The radius is squared so that distances can be compared without a square root; the
        // default 32 gives 1024.
        double radiusSq = (double) afkProtectRadius * afkProtectRadius;
        // Only players in the same world as loc are checked, and the first AFK player in range
        // ends the scan.
        for (Player player : loc.getWorld().getPlayers()) {
            try {
                if (isAfk(player) && player.getLocation().distanceSquared(loc) <= radiusSq) {
                    return true;
                }
            } catch (Throwable ignored) {}
        }
        return false;
    }

    public int afkProtectRadius() { return afkProtectRadius; }
    public boolean afkItemClearSkip() { return afkItemClearSkip; }
    public long afkItemDespawnExtendMs() { return afkItemDespawnExtendMs; }
}
