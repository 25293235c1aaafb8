/*
 * Reads shop-related skip and protection settings, then binds by reflection to the QuickShop
 * singleton, its shop manager and its getShop(Location) lookup. isShopEntity and hasShopNearby
 * fetch the singleton and manager again on every call. They count a shop as found when getShop
 * returns a non-null result that is not an empty Optional. Apart from the optional two-argument
 * overload, any reflective failure in onEnable is not caught and propagates out of it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public final class QuickShopIntegration extends AbstractIntegration {

    public static final String ID = "quickshop";

    /**
     * Resolved in onEnable and set to null in onDisable. The query methods test only getInstance
     * before using the others.
     */
    private Method getInstance;
    private Method getShopManager;
    private Method getShop;
    private Method getShopByLocation;

    private volatile boolean skipInEntityLimiter = true;
    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInMobAiThrottler = true;
    /**
     * Defaults to false, unlike the skip flags above, so item protection near shops is off unless
     * configured.
     */
    private volatile boolean protectItemsNearShop = false;
    /**
     * Upper bound, in blocks, on the horizontal radius that hasShopNearby scans.
     */
    private volatile int shopItemProtectRadius = 3;

    public QuickShopIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "QuickShop-Hikari"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "quickshop");
        skipInEntityLimiter = getConfig().getBoolean("skip_shop_entities_in_entity_limiter", true);
        skipInMobClear = getConfig().getBoolean("skip_shop_entities_in_mob_clear", true);
        skipInEntityCulling = getConfig().getBoolean("skip_shop_entities_in_entity_culling", true);
        skipInMobAiThrottler = getConfig().getBoolean("skip_shop_entities_in_mob_ai_throttler", true);
        protectItemsNearShop = getConfig().getBoolean("protect_items_near_shop", false);
        // The raw configured value and the fallback 3 both go to the validator, and its result is
        // stored.
        shopItemProtectRadius = v.positiveInt("shop_item_protect_radius",
                getConfig().getInt("shop_item_protect_radius", 3), 3);

        Class<?> qsCls = Class.forName("com.ghostchu.quickshop.QuickShop");
        getInstance = qsCls.getMethod("getInstance");
        // getInstance is called as a static method, hence the null receiver. A null result would
        // make the next line throw out of onEnable.
        Object inst = getInstance.invoke(null);
        getShopManager = inst.getClass().getMethod("getShopManager");
        Object mgr = getShopManager.invoke(inst);
        getShop = mgr.getClass().getMethod("getShop", Location.class);
        try {
            // Optional two-argument overload. When it is absent, the field stays null and enabling
            // continues.
            getShopByLocation = mgr.getClass().getMethod("getShop", Location.class, boolean.class);
        } catch (NoSuchMethodException ignored) {}
    }

    @Override
    protected void onDisable() throws Exception {
        getInstance = null;
        getShopManager = null;
        getShop = null;
        getShopByLocation = null;
    }

    public boolean isShopEntity(Entity entity) {
        if (entity == null) return false;
        // Entities with QuickShop metadata count as shop entities without any reflective lookup.
        if (entity.hasMetadata("QuickShop")) return true;
        // Null before enabling and after onDisable, so checks answer false at those times.
        if (getInstance == null) return false;
        try {
            Object inst = getInstance.invoke(null);
            if (inst == null) return false;
            Object mgr = getShopManager.invoke(inst);
            if (mgr == null) return false;
            // The shop is looked up at the entity's own location only, not around it.
            Object result = getShop.invoke(mgr, entity.getLocation());
            if (result == null) return false;
            // getShop may return either an Optional or the shop itself
            if (!(result instanceof Optional)) return true;
            return ((Optional<?>) result).isPresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean hasShopNearby(Location loc, int radius) {
        if (loc == null || loc.getWorld() == null) return false;
        if (getInstance == null) return false;
        try {
            Object inst = getInstance.invoke(null);
            if (inst == null) return false;
            Object mgr = getShopManager.invoke(inst);
            if (mgr == null) return false;
            // The requested radius is capped at the configured one. Asking for 5 with
            // shop_item_protect_radius 3 scans dx and dz from -3 to 3 and dy from -1 to 1, which
            // is 7 x 7 x 3 = 147 getShop calls. A negative radius skips the loops and returns
            // false.
            int r = Math.min(radius, shopItemProtectRadius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Cloned so the caller's Location is not moved by add.
                        Location check = loc.clone().add(dx, dy, dz);
                        Object result = getShop.invoke(mgr, check);
                        if (result != null) {
                            if (result instanceof Optional) {
                                if (((Optional<?>) result).isPresent()) return true;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean shouldProtectItemNear(Location loc) {
        if (!protectItemsNearShop || loc == null) return false;
        // Passing the configured radius makes the cap inside hasShopNearby have no effect on this
        // path.
        return hasShopNearby(loc, shopItemProtectRadius);
    }

    public boolean skipInEntityLimiter()   { return skipInEntityLimiter; }
    public boolean skipInMobClear()        { return skipInMobClear; }
    public boolean skipInEntityCulling()   { return skipInEntityCulling; }
    public boolean skipInMobAiThrottler()  { return skipInMobAiThrottler; }
    public boolean protectItemsNearShop()  { return protectItemsNearShop; }
    public int shopItemProtectRadius()     { return shopItemProtectRadius; }
}
