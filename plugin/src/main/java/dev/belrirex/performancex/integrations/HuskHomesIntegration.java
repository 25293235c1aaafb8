/*
 * Keeps a per-player cache of HuskHomes home positions so callers can ask whether a location is
 * within a radius of any cached home. Enabling reads three settings, obtains the HuskHomes API
 * singleton by reflection, resolves a user-adapter method and a homes-lookup method, and then
 * registers for join and quit events. Joins and periodic full refreshes request homes
 * asynchronously and store the parsed positions when each future completes, while quits drop the
 * player's entry. Position accessors are resolved from the first home seen and reused for all
 * later homes.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class HuskHomesIntegration extends AbstractIntegration implements Listener {

    public static final String ID = "huskhomes";

    /**
     * Reflective handles that start null; refreshHomes returns early unless api, getOnlineUser and
     * getHomesMethod are all set.
     */
    private Object api;
    private Method getHomesMethod;
    private Method getOnlineUser;
    private Method getPositionMethod;
    private Method getXMethod, getYMethod, getZMethod, getWorldNameMethod;

    /**
     * These defaults apply until onEnable overwrites them from config.
     */
    private volatile int protectRadius = 8;
    private volatile int extendDespawnSec = 60;
    private volatile int cacheRefreshSec = 120;

    /**
     * Maps a player's UUID to that player's home positions; future callbacks replace entries whole
     * and may complete on other threads.
     */
    private final ConcurrentHashMap<UUID, List<HomePos>> homeCache = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds of the last full refresh; starting at 0 makes the first check refresh
     * unless the interval is longer than the current epoch time.
     */
    private volatile long lastFullRefresh = 0;

    public HuskHomesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HuskHomes"; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "huskhomes");
        // Only the radius goes through the validator; the despawn and refresh values are taken as
        // configured.
        protectRadius = v.positiveInt("home_item_protect_radius",
            getConfig().getInt("home_item_protect_radius", 8), 8);
        extendDespawnSec = getConfig().getInt("extend_despawn_seconds", 60);
        cacheRefreshSec = getConfig().getInt("cache_refresh_seconds", 120);

        Class<?> apiCls = Class.forName("net.william278.huskhomes.api.HuskHomesAPI");
        // Failures from Class.forName or getInstance propagate out of onEnable, so enabling fails
        // when the API is absent.
        api = apiCls.getMethod("getInstance").invoke(null);

        // adaptUser is tried first and getOnlineUser second; if neither exists, the handle stays
        // null and homes are never fetched.
        try { getOnlineUser = api.getClass().getMethod("adaptUser", Player.class); } catch (NoSuchMethodException e) {
            try { getOnlineUser = api.getClass().getMethod("getOnlineUser", Player.class); } catch (NoSuchMethodException ignored) {}
        }

        if (getOnlineUser != null) {
            // The homes lookup is matched on the adapter's exact return type, so its parameter
            // must be exactly that user type.
            Class<?> userType = getOnlineUser.getReturnType();
            try { getHomesMethod = api.getClass().getMethod("getUserHomes", userType); } catch (NoSuchMethodException e) {
                try { getHomesMethod = api.getClass().getMethod("getHomes", userType); } catch (NoSuchMethodException ignored) {}
            }
        }

        // Listeners are registered last, after the reflective handles have been resolved.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregistering first stops join and quit events from touching the cache while it is
        // cleared.
        HandlerList.unregisterAll(this);
        api = null;
        getHomesMethod = null; getOnlineUser = null;
        getPositionMethod = null;
        getXMethod = null; getYMethod = null; getZMethod = null; getWorldNameMethod = null;
        homeCache.clear();
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // The cache is filled only when the returned future completes, not during this handler.
        refreshHomes(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Removing the entry on quit keeps departed players' homes out of proximity checks.
        homeCache.remove(event.getPlayer().getUniqueId());
    }

    public boolean isAvailable() { return api != null; }

    public boolean isNearAnyHome(Location loc) {
        return isNearAnyHome(loc, protectRadius);
    }

    public boolean isNearAnyHome(Location loc, int radius) {
        // maybeRefreshAll runs before the empty-cache check, so players already online when the
        // integration is enabled still get their homes loaded.
        if (loc == null || loc.getWorld() == null) return false;
        maybeRefreshAll();
        if (homeCache.isEmpty()) return false;
        String worldName = loc.getWorld().getName();
        // Squared distances avoid a square root. For example, radius 8 gives r2 = 64, and a point
        // offset by (3, 4, 0) from a home gives 9 + 16 + 0 = 25, which is within range.
        int r2 = radius * radius;
        double lx = loc.getX(), ly = loc.getY(), lz = loc.getZ();
        // Every cached player's homes are scanned, not just those of one owner.
        for (List<HomePos> homes : homeCache.values()) {
            for (HomePos hp : homes) {
                if (!worldName.equals(hp.world)) continue;
                double dx = lx - hp.x, dy = ly - hp.y, dz = lz - hp.z;
                if (dx * dx + dy * dy + dz * dz <= r2) return true;
            }
        }
        return false;
    }

    public int protectRadius() { return protectRadius; }
    public int extendDespawnSeconds() { return extendDespawnSec; }

    private void maybeRefreshAll() {
        long now = System.currentTimeMillis();
        // A cacheRefreshSec of zero or less makes every call refresh.
        if (now - lastFullRefresh < cacheRefreshSec * 1000L) return;
        // The timestamp is set before the requests are sent, so the interval counts from when
        // refreshing starts.
        lastFullRefresh = now;
        for (Player p : Bukkit.getOnlinePlayers()) {
            refreshHomes(p);
        }
    }

    private void refreshHomes(Player player) {
        if (api == null || getOnlineUser == null || getHomesMethod == null) return;
        try {
            Object user = getOnlineUser.invoke(api, player);
            if (user == null) return;
            Object futureResult = getHomesMethod.invoke(api, user);
            // Only CompletableFuture results are handled; any other return value caches nothing.
            if (futureResult instanceof CompletableFuture<?> future) {
                future.thenAccept(result -> {
                    if (result instanceof List<?> list) {
                        List<HomePos> positions = extractHomePositions(list);
                        // Replaces the player's whole list; a non-List result leaves the previous
                        // entry unchanged.
                        homeCache.put(player.getUniqueId(), positions);
                    }
                });
            }
        } catch (Throwable ignored) {}
    }

    private List<HomePos> extractHomePositions(List<?> homes) {
        // Homes that can't be read are dropped, so a player may end up with an empty list.
        if (homes == null || homes.isEmpty()) return Collections.emptyList();
        List<HomePos> result = new ArrayList<>();
        for (Object home : homes) {
            HomePos pos = extractPosition(home);
            if (pos != null) result.add(pos);
        }
        return result;
    }

    private HomePos extractPosition(Object home) {
        if (home == null) return null;
        try {
            // Resolution runs once under the instance lock, using the first home's runtime class,
            // and the handles are reused for every later home.
            synchronized (this) { if (getXMethod == null) resolvePositionMethods(home); }
            Object target = home;
            // In the nested layout, the coordinates come from the object that getPosition returns.
            if (getPositionMethod != null) {
                target = getPositionMethod.invoke(home);
                if (target == null) return null;
            }
            Object xObj = getXMethod.invoke(target);
            Object yObj = getYMethod.invoke(target);
            Object zObj = getZMethod.invoke(target);
            Object wObj = getWorldNameMethod.invoke(target);
            // Non-numeric coordinate values become 0.0.
            double x = xObj instanceof Number n ? n.doubleValue() : 0.0;
            double y = yObj instanceof Number n ? n.doubleValue() : 0.0;
            double z = zObj instanceof Number n ? n.doubleValue() : 0.0;
            // A String world is used directly and any other object through toString; a null world
            // drops the home.
            String world = wObj instanceof String s ? s : (wObj != null ? wObj.toString() : null);
            return world != null ? new HomePos(world, x, y, z) : null;
        } catch (Throwable ignored) { return null; }
    }

    private void resolvePositionMethods(Object home) throws Exception {
        Class<?> cls = home.getClass();
        try {
            // In the nested layout, getPosition returns an object that has getX, getY, getZ, and
            // getWorld or getWorldName.
            getPositionMethod = cls.getMethod("getPosition");
            Class<?> posCls = getPositionMethod.getReturnType();
            getXMethod = posCls.getMethod("getX");
            getYMethod = posCls.getMethod("getY");
            getZMethod = posCls.getMethod("getZ");
            try { getWorldNameMethod = posCls.getMethod("getWorld"); } catch (NoSuchMethodException ignored) {
                getWorldNameMethod = posCls.getMethod("getWorldName");
            }
        } catch (NoSuchMethodException e) {
            // Any missing method in the nested layout, including a coordinate getter, lands here;
            // getPositionMethod is reset because it may have been set before the failure.
            getPositionMethod = null;
            // In the flat layout the getters are on the home itself; if these are missing too, the
            // exception reaches extractPosition, which drops the home.
            getXMethod = cls.getMethod("getX");
            getYMethod = cls.getMethod("getY");
            getZMethod = cls.getMethod("getZ");
            try { getWorldNameMethod = cls.getMethod("getWorld"); } catch (NoSuchMethodException ignored) {
                getWorldNameMethod = cls.getMethod("getWorldName");
            }
        }
    }

    /**
     * An immutable snapshot of one home, matched by world name and then by squared distance.
     */
    private static final class HomePos {
        final String world;
        final double x, y, z;
        HomePos(String world, double x, double y, double z) {
            this.world = world; this.x = x; this.y = y; this.z = z;
        }
    }
}
