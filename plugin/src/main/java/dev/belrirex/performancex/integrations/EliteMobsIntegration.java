/*
 * Detects EliteMobs creatures by reflection and exposes the configured skip flags for other
 * performance features to consult. onEnable first copies config values into volatile fields, then
 * resolves static lookup methods from EliteMobs classes. isEliteMob calls the resolved method and
 * narrows its answer by the boss-only and minimum-tier settings, using getEliteTier for the tier.
 * onDisable clears the resolved methods, after which isEliteMob returns false and getEliteTier
 * returns -1.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

public final class EliteMobsIntegration extends AbstractIntegration {

    public static final String ID = "elitemobs";

    private Method isEliteMobMethod;
    private Method getEliteLevelMethod;

    /**
     * Volatile so values written in onEnable are seen by other threads that read them through the
     * accessors.
     */
    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInEntityLimiter = true;
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInMobAiThrottler = true;
    private volatile boolean bossOnlySkip = false;
    private volatile boolean protectLoot = true;
    private volatile int minTierToSkip = 1;

    public EliteMobsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EliteMobs";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before any class lookup, so these values are set even when a lookup below
        // throws.
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInMobAiThrottler = getConfig().getBoolean("skip_in_mob_ai_throttler", true);
        bossOnlySkip = getConfig().getBoolean("boss_only_skip", false);
        protectLoot = getConfig().getBoolean("protect_loot", true);
        minTierToSkip = getConfig().getInt("min_tier_to_skip", 1);

        // Serves only as a presence check: if the class is absent, ClassNotFoundException leaves
        // onEnable and no lookup below runs.
        Class.forName("com.magmaguy.elitemobs.api.EliteMobDeathEvent");

        Class<?> trackerCls = null;
        // EliteEntityUtils is tried only when EntityTracker does not exist; a
        // NoSuchMethodException from EntityTracker is not caught here and leaves onEnable.
        try {
            trackerCls = Class.forName("com.magmaguy.elitemobs.EntityTracker");
            isEliteMobMethod = trackerCls.getMethod("isEliteMob", Entity.class);
        } catch (ClassNotFoundException ignored) {
            Class<?> utilsCls = Class.forName("com.magmaguy.elitemobs.utils.EliteEntityUtils");
            isEliteMobMethod = utilsCls.getMethod("isEliteMob", Entity.class);
        }

        // Levels are looked up only on EntityTracker, trying getEliteMobLevel and then getLevel;
        // if neither exists, tiers read as -1.
        if (trackerCls != null) {
            try {
                getEliteLevelMethod = trackerCls.getMethod("getEliteMobLevel", Entity.class);
            } catch (NoSuchMethodException ignored) {
                try {
                    getEliteLevelMethod = trackerCls.getMethod("getLevel", Entity.class);
                } catch (NoSuchMethodException ignored2) {
                    // no level API
                }
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.isEliteMobMethod = null;
        this.getEliteLevelMethod = null;
    }

    public boolean isEliteMob(Entity entity) {
        if (entity == null || isEliteMobMethod == null) return false;
        try {
            // A null receiver means the resolved method must be static; any result other than
            // Boolean true counts as not elite.
            Object result = isEliteMobMethod.invoke(null, entity);
            if (!(result instanceof Boolean) || !((Boolean) result)) return false;
            
            if (bossOnlySkip) {
                if (!entity.hasMetadata("EliteMobsBossBar") && !entity.hasMetadata("EliteEntityBoss")) {
                    return false;
                }
            }
            
            // With minTierToSkip 3, a tier-2 elite returns false and a tier-3 elite returns true;
            // a tier of -1 or 0 is not filtered and still counts as elite.
            if (minTierToSkip > 1) {
                int tier = getEliteTier(entity);
                if (tier > 0 && tier < minTierToSkip) {
                    return false;
                }
            }
            
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public int getEliteTier(Entity entity) {
        if (entity == null || getEliteLevelMethod == null) return -1;
        try {
            Object result = getEliteLevelMethod.invoke(null, entity);
            return result instanceof Number ? ((Number) result).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Decided only by metadata, with no reflective call, so it gives the same answer whether or
     * not onEnable ran.
     */
    public boolean isCustomBoss(Entity entity) {
        if (entity == null) return false;
        return entity.hasMetadata("EliteMobsCustomBoss") || entity.hasMetadata("EliteEntityBoss");
    }

    public boolean isEliteLoot(Item item) {
        if (item == null) return false;
        return item.hasMetadata("EliteMobsLoot") || item.hasMetadata("elitemobs_loot");
    }

    public boolean skipInMobClear() { return skipInMobClear; }
    public boolean skipInEntityLimiter() { return skipInEntityLimiter; }
    public boolean skipInEntityCulling() { return skipInEntityCulling; }
    public boolean skipInMobAiThrottler() { return skipInMobAiThrottler; }
    public boolean bossOnlySkip() { return bossOnlySkip; }
    public boolean protectLoot() { return protectLoot; }
    public int minTierToSkip() { return minTierToSkip; }
}
