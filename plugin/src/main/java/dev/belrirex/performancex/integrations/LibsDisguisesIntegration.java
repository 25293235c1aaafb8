/*
 * Detects disguised entities through the LibsDisguises API by reflection. onEnable reads five skip
 * or exempt flags from config, then resolves DisguiseAPI.isDisguised as required, and getDisguise
 * plus Disguise.getType as optional. onDisable nulls those handles. isDisguised and
 * getDisguiseTypeName invoke the handles and fall back to false or null when a handle is missing
 * or a call throws, so they only give real answers between enable and disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class LibsDisguisesIntegration extends AbstractIntegration {

    public static final String ID = "libsdisguises";

    /**
     * Reflective handles set in onEnable and cleared in onDisable. A null handle makes the
     * matching query return its fallback.
     */
    private Method isDisguised;
    private Method getDisguise;
    private Method getDisguiseType;

    /**
     * Defaults apply until onEnable reads config. Volatile so readers on other threads see the
     * loaded values.
     */
    private volatile boolean skipDisguisedInMobClear = true;
    private volatile boolean skipDisguisedInEntityCulling = true;
    private volatile boolean skipDisguisedInMobAiThrottler = true;
    private volatile boolean skipDisguisedInEntityLimiter = false;
    private volatile boolean exemptDisguisedFromAfk = false;

    public LibsDisguisesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LibsDisguises";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        skipDisguisedInMobClear        = getConfig().getBoolean("skip_disguised_in_mob_clear", true);
        skipDisguisedInEntityCulling   = getConfig().getBoolean("skip_disguised_in_entity_culling", true);
        skipDisguisedInMobAiThrottler  = getConfig().getBoolean("skip_disguised_in_mob_ai_throttler", true);
        skipDisguisedInEntityLimiter   = getConfig().getBoolean("skip_disguised_in_entity_limiter", false);
        exemptDisguisedFromAfk         = getConfig().getBoolean("exempt_disguised_from_afk", false);

        // A missing class or method here aborts onEnable, because isDisguised is the only handle
        // resolved without a catch.
        Class<?> apiCls = Class.forName("me.libraryaddict.disguise.DisguiseAPI");
        isDisguised = apiCls.getMethod("isDisguised", Entity.class);
        // Optional: if getDisguise is absent, only getDisguiseTypeName is affected and returns
        // null.
        try {
            getDisguise = apiCls.getMethod("getDisguise", Entity.class);
        } catch (Throwable ignored) {}

        try {
            Class<?> disguiseCls = Class.forName("me.libraryaddict.disguise.disguisetypes.Disguise");
            getDisguiseType = disguiseCls.getMethod("getType");
        } catch (Throwable ignored) {}
    }

    @Override
    protected void onDisable() throws Exception {
        isDisguised = null;
        getDisguise = null;
        getDisguiseType = null;
    }

    public boolean isDisguised(Entity entity) {
        if (entity == null || isDisguised == null) return false;
        try {
            Object result = isDisguised.invoke(null, entity);
            // A null or non-Boolean result counts as not disguised.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public String getDisguiseTypeName(Entity entity) {
        // Both optional handles are needed. If either is missing, the method yields null instead
        // of an error.
        if (entity == null || getDisguise == null || getDisguiseType == null) return null;
        try {
            Object disguise = getDisguise.invoke(null, entity);
            if (disguise == null) return null;
            Object type = getDisguiseType.invoke(disguise);
            // The type is returned in its toString form, for example an enum constant's name.
            return type != null ? type.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same check as isDisguised, typed for players.
     */
    public boolean isPlayerDisguised(Player player) {
        return isDisguised(player);
    }

    public boolean skipDisguisedInMobClear()       { return skipDisguisedInMobClear; }
    public boolean skipDisguisedInEntityCulling()  { return skipDisguisedInEntityCulling; }
    public boolean skipDisguisedInMobAiThrottler() { return skipDisguisedInMobAiThrottler; }
    public boolean skipDisguisedInEntityLimiter()  { return skipDisguisedInEntityLimiter; }
    public boolean exemptDisguisedFromAfk()        { return exemptDisguisedFromAfk; }
}
