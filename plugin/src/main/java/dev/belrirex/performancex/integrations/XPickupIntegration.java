package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * xPickup — respects xPickup's auto-pickup flag for players, so items near a
 * player with auto-pickup enabled can be left alone.
 *
 * Detection: looks up a static {@code isAutoPickup(Player)} method on
 * {@code XPickupAPI}, falling back to the {@code XPickup} main class.
 */
public final class XPickupIntegration extends AbstractIntegration {

    public static final String ID = "xpickup";

    private volatile boolean skipNearAutoPickup         = false;
    private volatile boolean protectPickupItemsFromClear   = false;
    private volatile boolean protectPickupItemsFromDespawn = false;
    /**
     * Default is 120 seconds. Not range-checked here.
     */
    private volatile int extendedDespawnSeconds = 120;
    /**
     * Null when neither API class was found, or after disable. Every auto-pickup check then
     * returns false.
     */
    private volatile Method isAutoPickup;
    /** Squared radius for nearby-player auto-pickup checks (computed from config at enable). */
    private volatile double checkRadiusSq = 64.0;

    public XPickupIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "xPickup"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipNearAutoPickup         = getConfig().getBoolean("skip_near_autopickup_players", false);
        protectPickupItemsFromClear   = getConfig().getBoolean("protect_pickup_items_from_clear", false);
        protectPickupItemsFromDespawn = getConfig().getBoolean("protect_pickup_items_from_despawn", false);
        extendedDespawnSeconds     = getConfig().getInt("extended_despawn_seconds", 120);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "xpickup");
        // Falls back to 8 blocks when check_radius is absent.
        int radius = v.positiveInt("check_radius", getConfig().getInt("check_radius", 8), 8);
        // Squared so that distanceSquared can be compared without a square root. The cast to
        // double comes first so a large radius cannot overflow int. A radius of 8 gives 64.0.
        this.checkRadiusSq = (double) radius * radius;

        try {
            // Tries XPickupAPI first, then the XPickup main class. isAutoPickup must be static,
            // because it is invoked with a null receiver.
            Class<?> api = Class.forName("me.leoko.xpickup.XPickupAPI");
            isAutoPickup = api.getMethod("isAutoPickup", Player.class);
        } catch (Throwable t1) {
            try {
                Class<?> api = Class.forName("me.leoko.xpickup.XPickup");
                isAutoPickup = api.getMethod("isAutoPickup", Player.class);
            } catch (Throwable t2) {
                // A missing API does not fail enable. The integration stays enabled with detection
                // turned off.
                plugin.getLogger().info("xPickup API not found \u2014 auto-pickup detection disabled.");
                isAutoPickup = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Resets the behaviour flags, so a disabled integration skips and protects nothing. The
        // radius and despawn seconds are kept.
        isAutoPickup = null;
        skipNearAutoPickup = false;
        protectPickupItemsFromClear = false;
        protectPickupItemsFromDespawn = false;
    }

    public boolean protectPickupItemsFromClear() { return protectPickupItemsFromClear; }
    public boolean protectPickupItemsFromDespawn() { return protectPickupItemsFromDespawn; }
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }

    /** Returns true if xPickup reports auto-pickup as ENABLED for this player. */
    public boolean isAutoPickupEnabled(Player player) {
        if (player == null || isAutoPickup == null) return false;
        try {
            Object result = isAutoPickup.invoke(null, player);
            // Only Boolean.TRUE counts. A null or non-Boolean result, or an exception, reads as
            // disabled.
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Returns true if a player with auto-pickup enabled is within the check radius of the location. */
    public boolean shouldSkipNearPlayer(Location loc) {
        if (!skipNearAutoPickup || isAutoPickup == null) return false;
        if (loc == null || loc.getWorld() == null) return false;
        // Scans every player in the world and stops at the first player within range who has
        // auto-pickup on.
        for (Player p : loc.getWorld().getPlayers()) {
            try {
                // Distance is tested first so isAutoPickup is only called for nearby players. An
                // exception from one player is swallowed and the scan moves on.
                if (p.getLocation().distanceSquared(loc) > checkRadiusSq) continue;
                if (isAutoPickupEnabled(p)) return true;
            } catch (Throwable ignored) { /* defensive */ }
        }
        return false;
    }
}
