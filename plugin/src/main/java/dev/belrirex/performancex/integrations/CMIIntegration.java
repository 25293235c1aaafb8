/*
 * Looks up CMI's player manager and per-user methods by reflection when the integration is
 * enabled. AFK, vanish and home lookups first fetch the CMI user through getUser, then invoke the
 * cached method on that user. onEnable must run before any lookup can succeed; before then, and
 * after onDisable clears the handles, playerManager is null and every lookup returns false or
 * null. Config values are read once in onEnable into volatile fields so other threads see them.
 * hasAfkPlayerNearby walks one world's players and combines isVanished with isAfk.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * CMI integration.
 *
 * Reads CMI's per-user AFK and vanish state, and player homes, through
 * reflection. The AFK state is used to tell whether an AFK player is within
 * the configured protect radius of a location.
 *
 * isVanished and getHome are optional; if CMI does not expose them the
 * matching lookups return false / null.
 */
public final class CMIIntegration extends AbstractIntegration {

    public static final String ID = "cmi";

    /**
     * Reflection handles are null until onEnable resolves them and again after onDisable. Lookups
     * test playerManager, or the optional method, for null before invoking.
     */
    private volatile Object playerManager;
    private volatile Method getUser;
    private volatile Method isAfkMethod;
    private volatile Method isVanishedMethod;
    private volatile Method getHomeMethod;

    private volatile boolean skipVanishedFromAfk = true;
    private volatile boolean useCmiAfkStatus = true;
    private volatile boolean useForClaimCheck = true;
    private volatile int afkProtectRadius = 32;
    private volatile long afkItemDespawnExtendMs = 300_000L;

    public CMIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CMI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        afkProtectRadius = v.positiveInt(
                "afk_protect_radius",
                getConfig().getInt("afk_protect_radius", 32), 32);
        // The config holds seconds but the field stores milliseconds, so the default 300 becomes
        // 300_000, the same as the field initializer.
        afkItemDespawnExtendMs = getConfig().getLong(
                "afk_item_despawn_extend_seconds", 300) * 1000L;
        skipVanishedFromAfk = getConfig().getBoolean("skip_vanished_from_afk", true);
        useCmiAfkStatus = getConfig().getBoolean("use_cmi_afk_status", true);
        useForClaimCheck = getConfig().getBoolean("use_for_claim_check", true);

        // If the CMI classes, getInstance, getPlayerManager, getUser or isAfk cannot be found, the
        // reflective call throws and onEnable fails. Only isVanished and getHome are allowed to be
        // missing.
        Class<?> cmiCls = Class.forName("com.Zrips.CMI.CMI");
        Object instance = cmiCls.getMethod("getInstance").invoke(null);
        playerManager = cmiCls.getMethod("getPlayerManager").invoke(instance);
        getUser = playerManager.getClass().getMethod("getUser", Player.class);

        Class<?> userCls = Class.forName("com.Zrips.CMI.Containers.CMIUser");
        isAfkMethod = userCls.getMethod("isAfk");
        // A missing optional method leaves its handle null, and isVanished and getPlayerHome then
        // answer false or null without calling CMI.
        try { isVanishedMethod = userCls.getMethod("isVanished"); }
        catch (NoSuchMethodException ignored) { isVanishedMethod = null; }
        try { getHomeMethod = userCls.getMethod("getHome", String.class); }
        catch (NoSuchMethodException ignored) { getHomeMethod = null; }
    }

    @Override
    protected void onDisable() throws Exception {
        playerManager = null; getUser = null; isAfkMethod = null;
        isVanishedMethod = null; getHomeMethod = null;
    }

    public boolean skipVanishedFromAfk() { return skipVanishedFromAfk; }
    public boolean useCmiAfkStatus()     { return useCmiAfkStatus; }
    public boolean useForClaimCheck()    { return useForClaimCheck; }
    public long afkItemDespawnExtendMs() { return afkItemDespawnExtendMs; }

    /**
     * @return {@code true} if CMI considers the player AFK. Safe to call when
     * the integration is not enabled — we return {@code false}.
     */
    public boolean isAfk(Player player) {
        // Returns false when the CMI AFK setting is off, when the integration is not enabled, or
        // when reflection fails in the catch below.
        if (player == null || playerManager == null || !useCmiAfkStatus) return false;
        try {
            Object user = getUser.invoke(playerManager, player);
            if (user == null) return false;
            Object r = isAfkMethod.invoke(user);
            // The pattern match accepts only a Boolean true, so a null or non-Boolean result
            // counts as not AFK.
            return r instanceof Boolean b && b;
        } catch (Throwable ignored) { return false; }
    }

    public boolean isVanished(Player player) {
        if (player == null || playerManager == null || isVanishedMethod == null) return false;
        try {
            Object user = getUser.invoke(playerManager, player);
            if (user == null) return false;
            Object r = isVanishedMethod.invoke(user);
            return r instanceof Boolean b && b;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Hands back the Location CMI returns for homeName. A missing user, a non-Location result or
     * any exception gives null instead.
     */
    public org.bukkit.Location getPlayerHome(Player player, String homeName) {
        if (player == null || playerManager == null || getHomeMethod == null) return null;
        try {
            Object user = getUser.invoke(playerManager, player);
            if (user == null) return null;
            Object r = getHomeMethod.invoke(user, homeName);
            if (r instanceof org.bukkit.Location loc) return loc;
            return null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Whether any CMI-AFK player is within the protect radius of the location,
     * optionally ignoring vanished players.
     */
    public boolean hasAfkPlayerNearby(org.bukkit.Location loc) {
        if (!useCmiAfkStatus || loc == null || loc.getWorld() == null) return false;
        // Compares squared distances to avoid a square root. With the default radius 32, r2 is
        // 1024.0, so a player 30 blocks away (900) counts and one 33 blocks away (1089) does not.
        // Casting to double first keeps the product from overflowing int.
        double r2 = (double) afkProtectRadius * afkProtectRadius;
        try {
            for (Player p : loc.getWorld().getPlayers()) {
                // The vanish test runs first, so when skipVanishedFromAfk is set a vanished AFK
                // player is passed over before distance is checked.
                if (skipVanishedFromAfk && isVanished(p)) continue;
                // Stops at the first match, and distanceSquared is only computed for players
                // already found to be AFK.
                if (isAfk(p) && p.getLocation().distanceSquared(loc) <= r2) return true;
            }
        } catch (Throwable ignored) { }
        return false;
    }
}
