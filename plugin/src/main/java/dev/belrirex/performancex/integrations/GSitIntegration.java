package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Integration for GSit (dev.geco.gsit).
 *
 * <p>Detects GSit seat entities and player sit state.
 *
 * <p>All skip toggles default to {@code true} (protection enabled); the AFK exemption
 * defaults to {@code false}.
 */
public final class GSitIntegration extends AbstractIntegration {

    public static final String ID = "gsit";

    private Method getInstance;
    private Method getSitAPI;
    private Method isSitting;
    private Method isPlayerSitting;

    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInEntityLimiter = true;
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInMobAiThrottler = true;
    private volatile boolean skipInCollisionLimiter = true;
    private volatile boolean exemptSittingFromAfk = false;

    public GSitIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "GSit";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Toggles are read before any reflection, so they hold their configured values even if
        // enabling throws. The AFK exemption is the only one defaulting to false.
        skipInMobClear = getConfig().getBoolean("skip_seat_entities_in_mob_clear", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_seat_entities_in_entity_limiter", true);
        skipInEntityCulling = getConfig().getBoolean("skip_seat_entities_in_entity_culling", true);
        skipInMobAiThrottler = getConfig().getBoolean("skip_seat_entities_in_mob_ai_throttler", true);
        skipInCollisionLimiter = getConfig().getBoolean("skip_seat_entities_in_collision_limiter", true);
        exemptSittingFromAfk = getConfig().getBoolean("exempt_sitting_from_afk", false);
        // Only dev.geco.gsit.GSit is tried. Any reflection failure propagates and aborts enabling,
        // including a null instance or sit API, which surfaces as a NullPointerException.
        Class<?> gSitCls = Class.forName("dev.geco.gsit.GSit");
        getInstance = gSitCls.getMethod("getInstance");
        Object inst = getInstance.invoke(null);
        getSitAPI = inst.getClass().getMethod("getSitAPI");
        Object sitApi = getSitAPI.invoke(inst);
        // The Entity overload is required; only the Player overload below is optional.
        isSitting = sitApi.getClass().getMethod("isSitting", Entity.class);
        try {
            // Without the Player overload, isPlayerSitting falls back to checking the player's
            // vehicle.
            isPlayerSitting = sitApi.getClass().getMethod("isSitting", Player.class);
        } catch (NoSuchMethodException e) {
            isPlayerSitting = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        getInstance = null;
        getSitAPI = null;
        isSitting = null;
        isPlayerSitting = null;
        // These four skip toggles return to their default of true on disable.
        skipInMobClear = true;
        skipInEntityLimiter = true;
        skipInEntityCulling = true;
        skipInMobAiThrottler = true;
    }

    /**
     * Checks if the given entity is a GSit seat entity.
     *
     * @param entity the entity to check.
     * @return {@code true} if the entity is a GSit seat, {@code false} otherwise.
     */
    public boolean isSeatEntity(Entity entity) {
        // A null getInstance means not enabled. Any reflection failure later on is caught and
        // reported as not a seat.
        if (entity == null || getInstance == null) return false;
        try {
            Object inst = getInstance.invoke(null);
            if (inst == null) return false;
            Object sitApi = getSitAPI.invoke(inst);
            if (sitApi == null) return false;
            Object result = isSitting.invoke(sitApi, entity);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Checks if the given player is sitting via GSit.
     *
     * @param player the player to check.
     * @return {@code true} if the player is sitting via GSit, {@code false} otherwise.
     */
    public boolean isPlayerSitting(Player player) {
        if (player == null || getInstance == null) return false;
        try {
            Object inst = getInstance.invoke(null);
            if (inst == null) return false;
            Object sitApi = getSitAPI.invoke(inst);
            if (sitApi == null) return false;
            // The Player overload is preferred. Without it, a player counts as sitting only when
            // the entity they ride is itself a GSit seat.
            if (isPlayerSitting != null) {
                Object result = isPlayerSitting.invoke(sitApi, player);
                return result instanceof Boolean && (Boolean) result;
            }
            // Fallback: check if the player is riding a GSit seat entity
            Entity vehicle = player.getVehicle();
            if (vehicle == null) return false;
            Object result = isSitting.invoke(sitApi, vehicle);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean skipInMobClear() {
        return skipInMobClear;
    }

    public boolean skipInEntityLimiter() {
        return skipInEntityLimiter;
    }

    public boolean skipInEntityCulling() {
        return skipInEntityCulling;
    }

    public boolean skipInMobAiThrottler() {
        return skipInMobAiThrottler;
    }

    public boolean skipInCollisionLimiter() {
        return skipInCollisionLimiter;
    }

    public boolean exemptSittingFromAfk() {
        return exemptSittingFromAfk;
    }
}
