/*
 * Reads Nexo settings from this integration's config on enable and binds
 * NexoItems.idFrom(ItemStack), plus NexoFurniture.isFurniture(Entity) when present, by reflection.
 * The item and furniture queries call those handles. Each query returns false or null when its
 * handle is unbound, the input is null or air, or the reflective call throws, so callers never
 * touch Nexo classes. onDisable unbinds both handles and restores several settings to their
 * defaults.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Nexo support. Resolves Nexo item ids and furniture entities by reflection
 * and exposes the item-clear, despawn and furniture settings.
 */
public final class NexoIntegration extends AbstractIntegration {

    public static final String ID = "nexo";

    /**
     * Bound to the static NexoItems.idFrom(ItemStack) and invoked with a null receiver. It stays
     * null until onEnable gets past the class lookup, and every item query checks it first.
     */
    private Method idFrom;
    /** NexoFurniture.isFurniture(Entity) — may be null if API missing. */
    private Method isFurniture;

    /**
     * These settings are volatile so that a read on another thread sees the latest write from
     * onEnable or onDisable.
     */
    private volatile boolean protectFromItemClear = true;
    private volatile boolean protectFromItemDespawn = false;
    private volatile int extendedDespawnSeconds = 300;
    private volatile boolean skipFurnitureInMobClear = true;
    private volatile boolean skipFurnitureInEntityCulling = true;
    /** Empty list means ANY Nexo item qualifies. */
    private List<String> protectedIds = Collections.emptyList();

    public NexoIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Nexo"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", false);
        extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 300);
        skipFurnitureInMobClear = getConfig().getBoolean("skip_furniture_in_mob_clear", true);
        skipFurnitureInEntityCulling = getConfig().getBoolean("skip_furniture_in_entity_culling", true);
        // An empty result, for example when the key is absent, makes isNexoItem accept every Nexo
        // item.
        protectedIds = getConfig().getStringList("protected_ids");

        // The settings above are assigned before this point. A missing Nexo API class is not
        // caught here, so it makes onEnable throw, unlike the optional furniture lookup below.
        Class<?> nexoCls = Class.forName("com.nexomc.nexo.api.NexoItems");
        idFrom = nexoCls.getMethod("idFrom", ItemStack.class);

        // Catching Throwable covers both a missing class and a missing method. Either way
        // isFurniture stays null and isFurnitureEntity returns false.
        try {
            Class<?> furnCls = Class.forName("com.nexomc.nexo.api.NexoFurniture");
            isFurniture = furnCls.getMethod("isFurniture", Entity.class);
        } catch (Throwable ignored) {
            // NexoFurniture is optional — not fatal.
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // With the handles cleared, every item and furniture query returns false or null until the
        // next enable.
        idFrom = null;
        isFurniture = null;
        protectFromItemClear = true;
        protectFromItemDespawn = false;
        extendedDespawnSeconds = 300;
        protectedIds = Collections.emptyList();
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }
    public boolean protectFromItemDespawn() { return protectFromItemDespawn; }
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }
    public boolean skipFurnitureInMobClear() { return skipFurnitureInMobClear; }
    public boolean skipFurnitureInEntityCulling() { return skipFurnitureInEntityCulling; }

    /** Whether a dropped item is a Nexo item matching the protected ids. */
    public boolean isNexoItem(Item entity) {
        if (entity == null || idFrom == null) return false;
        // Delegates to the ItemStack overload, which also filters out air and applies
        // protectedIds.
        return isNexoItem(entity.getItemStack());
    }

    public boolean isNexoItem(ItemStack stack) {
        if (stack == null || stack.getType().isAir() || idFrom == null) return false;
        try {
            // A null id means the stack is not a Nexo item.
            Object id = idFrom.invoke(null, stack);
            if (id == null) return false;
            if (protectedIds.isEmpty()) return true;
            // Matching is exact on id.toString(). For example, the entry "ruby" matches the id
            // "ruby" but not "Ruby".
            return protectedIds.contains(id.toString());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Returns the Nexo id, or null. */
    public String getNexoId(ItemStack stack) {
        // Unlike isNexoItem, this ignores protectedIds and returns the id of any Nexo item.
        if (stack == null || stack.getType().isAir() || idFrom == null) return null;
        try {
            Object id = idFrom.invoke(null, stack);
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns true if the entity is a Nexo furniture display.
     * Returns false gracefully when the Nexo API isn't available.
     */
    public boolean isFurnitureEntity(Entity entity) {
        if (entity == null || isFurniture == null) return false;
        try {
            Object result = isFurniture.invoke(null, entity);
            // A null or non-Boolean result counts as not furniture.
            return result instanceof Boolean && ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
