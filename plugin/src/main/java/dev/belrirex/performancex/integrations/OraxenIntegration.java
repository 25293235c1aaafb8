/*
 * Reads Oraxen settings on enable and binds an item check, an id lookup and an optional furniture
 * check by reflection. The item check uses isOraxen(ItemStack) and falls back to getIdByItem when
 * isOraxen is missing; useIdFallback records which one is bound, and isOraxenItem reads the result
 * differently in each case. All queries return false or null on null or air input, an unbound
 * handle or a failing call. onDisable clears the handles and the mode flag.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Oraxen support. OraxenItems.isOraxen(ItemStack)/getIdByItem(ItemStack) lookups
 * and OraxenFurniture.isFurniture(Entity) for display-entity protection.
 */
public final class OraxenIntegration extends AbstractIntegration {

    public static final String ID = "oraxen";

    /** OraxenItems.isOraxen(ItemStack), or getIdByItem as a fallback when isOraxen is missing. */
    private Method isOraxenMethod;
    /**
     * Bound on its own to getIdByItem(ItemStack) so getOraxenId works in either mode. In fallback
     * mode it refers to the same method as isOraxenMethod.
     */
    private Method getIdByItem;
    /** OraxenFurniture.isFurniture(Entity) — may be null if API missing. */
    private Method isFurniture;

    /** True when isOraxenMethod is bound to getIdByItem instead of isOraxen. */
    private boolean useIdFallback = false;

    /**
     * Volatile so that a read on another thread sees the values written by onEnable.
     */
    private volatile boolean protectFromItemClear = true;
    private volatile boolean protectFromItemDespawn = false;
    private volatile int extendedDespawnSeconds = 300;
    private volatile boolean skipFurnitureInMobClear = true;
    private volatile boolean skipFurnitureInEntityCulling = true;

    public OraxenIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Oraxen"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", false);
        extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 300);
        skipFurnitureInMobClear = getConfig().getBoolean("skip_furniture_in_mob_clear", true);
        skipFurnitureInEntityCulling = getConfig().getBoolean("skip_furniture_in_entity_culling", true);

        // The OraxenItems class is required. If it is missing, onEnable throws after the settings
        // above are already assigned.
        Class<?> oraxenCls = Class.forName("io.th0rgal.oraxen.api.OraxenItems");
        try {
            isOraxenMethod = oraxenCls.getMethod("isOraxen", ItemStack.class);
            useIdFallback = false;
        } catch (NoSuchMethodException ignored) {
            // If getIdByItem is also missing, this NoSuchMethodException is not caught, so
            // onEnable fails.
            isOraxenMethod = oraxenCls.getMethod("getIdByItem", ItemStack.class);
            useIdFallback = true;
        }

        try {
            getIdByItem = oraxenCls.getMethod("getIdByItem", ItemStack.class);
        } catch (Throwable ignored) {
            // getIdByItem is optional here.
        }

        // Catching Throwable covers both a missing class and a missing method, leaving isFurniture
        // null so isFurnitureEntity returns false.
        try {
            Class<?> furnCls = Class.forName("io.th0rgal.oraxen.api.OraxenFurniture");
            isFurniture = furnCls.getMethod("isFurniture", Entity.class);
        } catch (Throwable ignored) {
            // Furniture support is best-effort.
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Resetting useIdFallback together with the handle keeps the mode from carrying over into
        // the next enable.
        isOraxenMethod = null;
        getIdByItem = null;
        isFurniture = null;
        useIdFallback = false;
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }
    public boolean protectFromItemDespawn() { return protectFromItemDespawn; }
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }
    public boolean skipFurnitureInMobClear() { return skipFurnitureInMobClear; }
    public boolean skipFurnitureInEntityCulling() { return skipFurnitureInEntityCulling; }

    /** Whether a dropped item belongs to Oraxen. */
    public boolean isOraxenItem(Item entity) {
        if (entity == null || isOraxenMethod == null) return false;
        // Delegates to the ItemStack overload, which also filters out air.
        return isOraxenItem(entity.getItemStack());
    }

    public boolean isOraxenItem(ItemStack stack) {
        if (stack == null || stack.getType().isAir() || isOraxenMethod == null) return false;
        try {
            Object result = isOraxenMethod.invoke(null, stack);
            if (useIdFallback) {
                // Bound to getIdByItem(ItemStack) - any non-null result means it IS an Oraxen item.
                return result != null;
            }
            // In isOraxen mode, a null or non-Boolean result counts as not an Oraxen item.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Returns the Oraxen id, or null. */
    public String getOraxenId(ItemStack stack) {
        // This depends only on getIdByItem, so it can still return null when isOraxenMethod is
        // bound.
        if (stack == null || stack.getType().isAir() || getIdByItem == null) return null;
        try {
            // The method is static, so it is invoked with a null receiver. A null id means the
            // stack is not an Oraxen item.
            Object id = getIdByItem.invoke(null, stack);
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns true if the entity is an Oraxen furniture display.
     * Returns false when the furniture API isn't available.
     */
    public boolean isFurnitureEntity(Entity entity) {
        if (entity == null || isFurniture == null) return false;
        try {
            Object result = isFurniture.invoke(null, entity);
            // A null or non-Boolean result counts as not furniture.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
