/*
 * Detects ExecutableItems stacks through its API, loaded by reflection, and exposes config flags
 * for other code to read. onEnable reads config first, then resolves the API class. It uses an
 * instance from getPlugin() when that works, and otherwise falls back to static methods on the API
 * class. Both check methods share the resolved methods and call them on api or with a null
 * receiver. When protected_ids is non-empty, an item counts only if its ID can be read and is
 * listed.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * ExecutableItems (EI) — detection of items that are "executable items."
 *
 * <p>PerformanceX just provides the API checker, optionally filtered by
 * {@code protected_ids}.
 */
public final class ExecutableItemsIntegration extends AbstractIntegration {

    public static final String ID = "executableitems";

    /**
     * Stays null when getPlugin is missing, which makes the check methods invoke with a null
     * receiver.
     */
    private volatile Object api;
    private volatile java.lang.reflect.Method isExecutableItem;
    private volatile java.lang.reflect.Method getExecutableItemId;

    private volatile boolean skipInMobClear = false;
    private volatile boolean skipInEntityLimiter = false;
    private volatile boolean skipInEntityCulling = false;
    private volatile boolean protectFromItemClear = true;
    private volatile boolean protectFromItemDespawn = false;
    private volatile int extendedDespawnSeconds = 180;
    /**
     * IDs are matched exactly, so case matters; an empty set means every executable item
     * qualifies.
     */
    private volatile java.util.Set<String> protectedIds = java.util.Collections.emptySet();

    public ExecutableItemsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ExecutableItems"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        var v = new dev.belrirex.performancex.core.config.ConfigValidator(plugin.getLogger(), ID);
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", false);
        extendedDespawnSeconds = v.positiveInt("extended_despawn_seconds",
                getConfig().getInt("extended_despawn_seconds", 180), 180);
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", false);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", false);
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", false);

        java.util.List<String> ids = getConfig().getStringList("protected_ids");
        // A missing or empty list becomes the empty set, which turns ID filtering off.
        protectedIds = (ids == null || ids.isEmpty())
                ? java.util.Collections.emptySet()
                : java.util.Collections.unmodifiableSet(new java.util.HashSet<>(ids));

        Class<?> apiCls = Class.forName("com.ssomar.score.api.executableitems.ExecutableItemsAPI");
        // A NoSuchMethodException from getPlugin, or from isExecutableItem on the instance, moves
        // to the static methods on the API class. The ID method is optional in both paths and
        // stays null if absent.
        try {
            this.api = apiCls.getMethod("getPlugin").invoke(null);
            this.isExecutableItem = api.getClass().getMethod("isExecutableItem", ItemStack.class);
            try { this.getExecutableItemId = api.getClass().getMethod("getExecutableItemId", ItemStack.class); } catch (NoSuchMethodException ignored) {}
        } catch (NoSuchMethodException e) {
            // If the static isExecutableItem is also missing, this throws and enabling fails.
            this.isExecutableItem = apiCls.getMethod("isExecutableItem", ItemStack.class);
            try { this.getExecutableItemId = apiCls.getMethod("getExecutableItemId", ItemStack.class); } catch (NoSuchMethodException ignored) {}
        }
    }

    @Override
    protected void onDisable() throws Exception {
        api = null;
        isExecutableItem = null;
        getExecutableItemId = null;
    }

    public boolean skipInMobClear() { return skipInMobClear; }
    public boolean skipInEntityLimiter() { return skipInEntityLimiter; }
    public boolean skipInEntityCulling() { return skipInEntityCulling; }
    public boolean protectFromItemClear() { return protectFromItemClear; }
    public boolean protectFromItemDespawn() { return protectFromItemDespawn; }
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }
    public java.util.Set<String> protectedIds() { return protectedIds; }

    /** @return {@code true} if the item is an executable item per EI API. */
    public boolean isExecutableItem(Item item) {
        if (item == null) return false;
        return isExecutableItem(item.getItemStack());
    }

    public boolean isExecutableItem(ItemStack stack) {
        if (stack == null || stack.getType().isAir() || isExecutableItem == null) return false;
        try {
            // A null receiver works only for a static Method, which is what the fallback path
            // resolves.
            Object result = api != null ? isExecutableItem.invoke(api, stack) : isExecutableItem.invoke(null, stack);
            // Any non-Boolean result, including null, counts as not executable.
            if (!(result instanceof Boolean) || !((Boolean) result)) return false;
            // If protected_ids is non-empty, only protect items whose ID is in the list
            if (protectedIds.isEmpty()) return true;
            // Example: with protected_ids = [sword_a], an item whose ID resolves to sword_a
            // passes. An executable item whose ID can't be read (null) fails.
            String eiId = getExecutableItemId(stack);
            return eiId != null && protectedIds.contains(eiId);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Attempts to extract the ExecutableItems item ID (e.g. {@code "diamond_sword"}) from the
     * given stack. Returns {@code null} if the helper is unavailable or the API call fails.
     *
     * @param stack the item stack; may be {@code null}
     * @return the EI ID string, or {@code null}
     */
    public String getExecutableItemId(ItemStack stack) {
        if (stack == null || stack.getType().isAir() || getExecutableItemId == null) return null;
        try {
            Object opt = api != null ? getExecutableItemId.invoke(api, stack) : getExecutableItemId.invoke(null, stack);
            // The result is handled as an Optional-like value that needs public isPresent and get
            // methods; an empty one yields null.
            if (opt == null) return null;
            Method isPresent = opt.getClass().getMethod("isPresent");
            if (!Boolean.TRUE.equals(isPresent.invoke(opt))) return null;
            Method get = opt.getClass().getMethod("get");
            Object val = get.invoke(opt);
            // toString turns the contained ID object into the string matched against
            // protected_ids.
            return val != null ? val.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
