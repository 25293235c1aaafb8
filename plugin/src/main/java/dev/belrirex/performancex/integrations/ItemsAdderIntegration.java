/*
 * Links ItemsAdder custom stacks and furniture into the despawn and clearing logic through
 * reflection. onEnable reads the config, resolves the CustomStack lookups (a failure there fails
 * the enable), tries the optional furniture lookup, then registers a resolver with the
 * item-despawn module's matcher. The resolver gives each custom dropped item an ItemTypeKey;
 * onDisable unregisters it. The query methods catch every reflection error and answer false or
 * null.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemTypeKey;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Custom-block safety, itemsadder edition. Detects whether an entity is an
 * ItemsAdder-managed furniture piece, and optionally protects specific custom
 * stacks from item clear logic.
 *
 * <p>Reflection keeps the plugin soft-depend - no ItemsAdder artifact is needed
 * at compile time.</p>
 */
public final class ItemsAdderIntegration extends AbstractIntegration {

    public static final String ID = "itemsadder";

    // Entity-safety hooks
    private Method byItemStack;      // CustomStack.byItemStack(ItemStack)
    private Method getId;            // CustomStack#getId()
    private Method furnitureByEntity;// CustomFurniture.byAlreadySpawned(Entity)

    // Item-despawn integration
    private Function<Item, ItemTypeKey> resolver;
    /**
     * These keep their defaults until onEnable reads the config.
     */
    private boolean protectFromItemClear = false;
    private Set<String> protectedNamespaces = Collections.emptySet();
    private boolean skipFurnitureInMobClear = false;
    private boolean skipFurnitureInEntityCulling = false;

    public ItemsAdderIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ItemsAdder"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", false);
        List<String> nsList = getConfig().getStringList("protected_namespaces");
        // An empty list means no namespace filter: isProtectedItem then protects every custom
        // stack.
        protectedNamespaces = nsList.isEmpty() ? Collections.emptySet() : new HashSet<>(nsList);
        skipFurnitureInMobClear = getConfig().getBoolean("skip_furniture_in_mob_clear", false);
        skipFurnitureInEntityCulling = getConfig().getBoolean("skip_furniture_in_entity_culling", false);

        // Both lookups are required; an exception here stops the enable before any resolver is
        // registered.
        Class<?> cls = Class.forName("dev.lone.itemsadder.api.CustomStack");
        byItemStack = cls.getMethod("byItemStack", ItemStack.class);
        getId = cls.getMethod("getId");

        try {
            Class<?> furnitureCls = Class.forName("dev.lone.itemsadder.api.CustomFurniture");
            furnitureByEntity = furnitureCls.getMethod("byAlreadySpawned", Entity.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            // Furniture detection is unavailable; isFurnitureEntity then always returns false.
            furnitureByEntity = null;
        }

        // Must come last, because the resolver calls byItemStack and getId.
        installResolver();
    }

    @Override
    protected void onDisable() throws Exception {
        // Only the same Function instance that was registered is removed; if the module was absent
        // at enable, resolver is null and nothing is unregistered.
        ItemDespawnModule m = despawnModule();
        if (m != null && resolver != null) m.matcher().unregister(resolver);
        resolver = null;
        furnitureByEntity = null;
    }

    /** True when ItemsAdder furniture should be skipped during mob clear. */
    public boolean skipFurnitureInMobClear() { return skipFurnitureInMobClear; }

    /** True when ItemsAdder furniture should bypass entity-culling. */
    public boolean skipFurnitureInEntityCulling() { return skipFurnitureInEntityCulling; }

    /** Returns true if {@code entity} is an ItemsAdder furniture piece. */
    public boolean isFurnitureEntity(Entity entity) {
        if (entity == null || furnitureByEntity == null) return false;
        try {
            // Static call with a null receiver; any non-null return counts as furniture.
            return furnitureByEntity.invoke(null, entity) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Returns the ItemsAdder custom-item id for {@code stack}, or {@code null} if vanilla. */
    public String getCustomItemId(ItemStack stack) {
        // A non-String id gives null, like a vanilla stack or a failed call.
        if (stack == null || byItemStack == null) return null;
        try {
            Object customStack = byItemStack.invoke(null, stack);
            if (customStack == null) return null;
            Object id = getId.invoke(customStack);
            return (id instanceof String) ? (String) id : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Does nothing when no item-despawn module is registered, leaving resolver null.
     */
    private void installResolver() {
        ItemDespawnModule m = despawnModule();
        if (m == null) return;
        resolver = new Function<Item, ItemTypeKey>() {
            @Override public ItemTypeKey apply(Item item) {
                try {
                    Object stack = byItemStack.invoke(null, item.getItemStack());
                    if (stack == null) return null;
                    Object id = getId.invoke(stack);
                    // Vanilla stacks, empty or non-String ids and errors all give null; a custom
                    // id becomes a key in the itemsadder namespace holding the full id.
                    if (!(id instanceof String) || ((String) id).isEmpty()) return null;
                    return new ItemTypeKey("itemsadder", (String) id);
                } catch (Throwable t) {
                    return null;
                }
            }
        };
        m.matcher().register(resolver);
    }

    /**
     * Example: with namespaces {myns}, id myns:ruby has its colon at 4, so ns is myns and the item
     * is protected.
     */
    public boolean isProtectedItem(Item item) {
        if (!protectFromItemClear || item == null || byItemStack == null) return false;
        try {
            Object stack = byItemStack.invoke(null, item.getItemStack());
            if (stack == null) return false;
            if (protectedNamespaces.isEmpty()) return true;
            Object idObj = getId.invoke(stack);
            if (!(idObj instanceof String)) return false;
            String id = (String) idObj;
            int colon = id.indexOf(':');
            // Without a colon, or with one at index 0, the whole id is used, so :ruby is compared
            // as :ruby.
            String ns = colon > 0 ? id.substring(0, colon) : id;
            return protectedNamespaces.contains(ns);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private ItemDespawnModule despawnModule() {
        // The module is looked up by its id; an absent entry or another type gives null.
        Object o = plugin.moduleManager().all().get("item-despawn");
        return (o instanceof ItemDespawnModule) ? (ItemDespawnModule) o : null;
    }
}
