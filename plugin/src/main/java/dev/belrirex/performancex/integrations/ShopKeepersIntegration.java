package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;

/**
 * Looks up the shopkeeper registry by reflection, so there is no compile-time dependency. The skip
 * flags are read from this integration's config on each enable.
 */
public final class ShopKeepersIntegration extends AbstractIntegration {

    public static final String ID = "shopkeepers";

    private Object shopkeeperRegistry;
    private Method isShopkeeper;
    private Method getShopkeeperByEntity;

    /**
     * The flags default to true until onEnable reads the config. They are volatile so that other
     * threads see the values written in onEnable.
     */
    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInEntityLimiter = true;
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInMobAiThrottler = true;
    private volatile boolean skipInCollisionLimiter = true;
    private volatile boolean skipInMobDespawn = true;

    public ShopKeepersIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ShopKeepers";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The config is read before the reflective lookups, so the flags are updated even if a
        // later lookup throws.
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInMobAiThrottler = getConfig().getBoolean("skip_in_mob_ai_throttler", true);
        skipInCollisionLimiter = getConfig().getBoolean("skip_in_collision_limiter", true);
        skipInMobDespawn = getConfig().getBoolean("skip_in_mob_despawn", true);

        // Tries the newer API entry point first. Any Throwable here (missing class, missing method
        // or failed invocation) falls back to the older entry point.
        try {
            Class<?> apiCls = Class.forName("com.nisovin.shopkeepers.api.ShopKeepersAPI");
            Object api = apiCls.getMethod("getPlugin").invoke(null);
            shopkeeperRegistry = api.getClass().getMethod("getShopkeeperRegistry").invoke(api);
        } catch (Throwable modern) {
            // The fallback is unguarded. If it also fails, its exception leaves onEnable. The
            // field first holds the plugin instance, then its registry.
            Class<?> pluginCls = Class.forName("com.nisovin.shopkeepers.api.ShopKeepersPlugin");
            shopkeeperRegistry = pluginCls.getMethod("getInstance").invoke(null);
            shopkeeperRegistry = shopkeeperRegistry.getClass().getMethod("getShopkeeperRegistry").invoke(shopkeeperRegistry);
        }

        // Required method, looked up on the registry's runtime class with an exact Entity
        // parameter. If it is absent, the NoSuchMethodException fails the enable.
        isShopkeeper = shopkeeperRegistry.getClass().getMethod("isShopkeeper", Entity.class);
        try {
            getShopkeeperByEntity = shopkeeperRegistry.getClass().getMethod("getShopkeeperByEntity", Entity.class);
        } catch (NoSuchMethodException ignored) {
            // optional method; getShopkeeperType returns null without it
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Once these are cleared, isShopkeeper returns false and getShopkeeperType returns null
        // until the next enable.
        shopkeeperRegistry = null;
        isShopkeeper = null;
        getShopkeeperByEntity = null;
    }

    /**
     * Uses reflection to determine whether the specified entity is managed by ShopKeepers.
     *
     * @param entity the entity to check
     * @return true if the entity is a Shopkeeper, false otherwise
     */
    public boolean isShopkeeper(Entity entity) {
        if (entity == null || shopkeeperRegistry == null) return false;
        try {
            Object result = isShopkeeper.invoke(shopkeeperRegistry, entity);
            // A non-Boolean or null result counts as false. Any reflective failure is also
            // swallowed as false.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the shopkeeper type for a given entity, if available.
     *
     * @param entity the entity to inspect
     * @return the shopkeeper type name or null if not applicable
     */
    public String getShopkeeperType(Entity entity) {
        if (entity == null || getShopkeeperByEntity == null) return null;
        try {
            Object sk = getShopkeeperByEntity.invoke(shopkeeperRegistry, entity);
            if (sk == null) return null;
            // getType is resolved on each call against the shopkeeper's runtime class, so
            // differing implementation classes are each handled.
            Method getType = sk.getClass().getMethod("getType");
            Object type = getType.invoke(sk);
            // The name is the type object's toString(), so its format depends on that class.
            return type != null ? type.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Whether mob‑clear systems should skip ShopKeepers entities. */
    public boolean skipInMobClear() {
        return skipInMobClear;
    }

    /** Whether entity‑limiter systems should skip ShopKeepers entities. */
    public boolean skipInEntityLimiter() {
        return skipInEntityLimiter;
    }

    /** Whether entity‑culling systems should skip ShopKeepers entities. */
    public boolean skipInEntityCulling() {
        return skipInEntityCulling;
    }

    /** Whether the mob‑AI throttler should skip ShopKeepers entities. */
    public boolean skipInMobAiThrottler() {
        return skipInMobAiThrottler;
    }

    /** Whether the collision limiter should skip ShopKeepers entities. */
    public boolean skipInCollisionLimiter() {
        return skipInCollisionLimiter;
    }

    /** Whether the mob‑despawn system should skip ShopKeepers entities. */
    public boolean skipInMobDespawn() {
        return skipInMobDespawn;
    }
}
