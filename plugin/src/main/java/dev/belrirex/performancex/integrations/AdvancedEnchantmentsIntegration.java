package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * AdvancedEnchantments integration.
 *
 * Provides:
 *   1) Extended despawn settings for enchanted items
 *   2) Optional protection from item clear
 *   3) Per-enchantment-level protection filter
 *
 * Uses AEApi.hasCustomEnchantment() + AEApi.getHighestEnchantLevel() via reflection.
 * Falls back to a PDC check if the API is unavailable.
 */
public final class AdvancedEnchantmentsIntegration extends AbstractIntegration {

    /**
     * Key this integration's settings and lookups are registered under; AdvancedEnchantments
     * config sections use it as their prefix.
     */
    public static final String ID = "advancedenchantments";

    private volatile Method hasCustomEnchantment;       // AEApi.hasCustomEnchantment(ItemStack) -> boolean
    private volatile Method getHighestEnchantLevel;     // AEApi.getHighestEnchantLevel(ItemStack) -> int
    private volatile NamespacedKey pdcKey;
    private volatile boolean protectFromItemClear = false;
    private volatile boolean protectFromItemDespawn = false;
    private volatile int extendedDespawnSeconds = 120;
    private volatile int minLevelToProtect = 1;  // Only protect items with enchantment >= this level

    public AdvancedEnchantmentsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedEnchantments";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Settings are read before the API is bound, so they keep their configured values even if
        // a later class lookup throws.
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", false);
        protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", false);
        extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 120);

        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "advancedenchantments");
        // Default 1 means every item the API marks as enchanted qualifies; the level filter in
        // isEnchantedItem runs only when this is above 1.
        minLevelToProtect = v.positiveInt("min_level_to_protect",
                getConfig().getInt("min_level_to_protect", 1), 1);

        // Require either the plugin main class or the API class on the classpath
        boolean foundSentinel = false;
        try {
            Class.forName("me.clip.advancedenchantments.AdvancedEnchantmentsPlugin");
            foundSentinel = true;
        } catch (ClassNotFoundException ignored) {}

        // If the sentinel class is missing, this lookup is not caught, so its
        // ClassNotFoundException propagates out of onEnable.
        if (!foundSentinel) {
            // Fallback: check for the API class directly
            Class.forName("com.advancedenchantments.api.AEApi");
        }

        // Bind AEApi static methods via reflection
        try {
            // Any failure while binding leaves hasCustomEnchantment null, which sends
            // isEnchantedItem to the PDC check.
            Class<?> apiCls = Class.forName("me.clip.advancedenchantments.AEApi");
            hasCustomEnchantment = apiCls.getMethod("hasCustomEnchantment", ItemStack.class);

            // getHighestEnchantLevel may be absent
            try {
                // When absent, getEnchantmentLevel returns 0, so with min_level_to_protect above 1
                // no item passes the API path.
                getHighestEnchantLevel = apiCls.getMethod("getHighestEnchantLevel", ItemStack.class);
            } catch (NoSuchMethodException ignored) {
                // Not available; enchantment levels are then reported as 0
            }
        } catch (Throwable ignored) {
            hasCustomEnchantment = null;
        }

        // PDC fallback key
        pdcKey = new NamespacedKey("advancedenchantments", "enchants");
    }

    @Override
    protected void onDisable() throws Exception {
        // With both methods cleared, isEnchantedItem uses the PDC path, and the null pdcKey makes
        // that path return false.
        hasCustomEnchantment = null;
        getHighestEnchantLevel = null;
        pdcKey = null;
    }

    // ---------------------------------------------------------------
    //  Public API
    // ---------------------------------------------------------------

    public boolean protectFromItemClear()   { return protectFromItemClear; }
    public boolean protectFromItemDespawn() { return protectFromItemDespawn; }
    public int extendedDespawnSeconds()     { return extendedDespawnSeconds; }
    public int minLevelToProtect()          { return minLevelToProtect; }

    /**
     * Check if an item entity contains AdvancedEnchantments custom enchantments.
     * Uses AEApi.hasCustomEnchantment() if available, falls back to PDC check.
     * When minLevelToProtect > 1, also checks enchantment level via
     * AEApi.getHighestEnchantLevel() to filter low-level enchanted items.
     */
    public boolean isEnchantedItem(Item entity) {
        if (entity == null) return false;
        return isEnchantedItem(entity.getItemStack());
    }

    /**
     * Check if an ItemStack contains AdvancedEnchantments custom enchantments.
     * Primary: AEApi.hasCustomEnchantment(), Fallback: PDC check.
     */
    public boolean isEnchantedItem(ItemStack stack) {
        // Null and air stacks are never treated as enchanted.
        if (stack == null || stack.getType().isAir()) return false;

        if (hasCustomEnchantment != null) {
            try {
                // Static method, so the receiver is null. A false or non-Boolean result returns
                // false without trying PDC; only a thrown exception falls through.
                Object result = hasCustomEnchantment.invoke(null, stack);
                if (result instanceof Boolean && (boolean) result) {
                    // Check per-level filter
                    if (minLevelToProtect > 1) {
                        // For example, min 3 and highest level 2 gives false; an unreadable level
                        // counts as 0.
                        int level = getEnchantmentLevel(stack);
                        return level >= minLevelToProtect;
                    }
                    return true;
                }
                return false;
            } catch (Throwable ignored) { /* fall through to PDC */ }
        }

        // PDC fallback
        return hasPdcEnchant(stack);
    }

    /**
     * Get the highest enchantment level on an item via AEApi.getHighestEnchantLevel().
     * Returns 0 if no enchantments or API unavailable.
     */
    public int getEnchantmentLevel(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) return 0;

        if (getHighestEnchantLevel != null) {
            try {
                Object result = getHighestEnchantLevel.invoke(null, stack);
                if (result instanceof Number) {
                    return ((Number) result).intValue();
                }
            } catch (Throwable ignored) { /* safe fallback */ }
        }
        // 0 also covers a missing method, a thrown exception or a non-Number result.
        return 0;
    }

    /** Alias for isEnchantedItem(Item). */
    public boolean isAEItem(Item entity) {
        return isEnchantedItem(entity);
    }

    /** Alias for isEnchantedItem(ItemStack). */
    public boolean isAEItem(ItemStack stack) {
        return isEnchantedItem(stack);
    }

    // ---------------------------------------------------------------
    //  Private helpers
    // ---------------------------------------------------------------

    private boolean hasPdcEnchant(ItemStack stack) {
        try {
            ItemMeta meta = stack.getItemMeta();
            if (meta == null || pdcKey == null) return false;
            // The key counts as present whether it is stored as a string or as a nested container;
            // any exception reads as not enchanted.
            return meta.getPersistentDataContainer().has(pdcKey, PersistentDataType.STRING)
                    || meta.getPersistentDataContainer().has(pdcKey, PersistentDataType.TAG_CONTAINER);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
