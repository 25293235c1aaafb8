package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * ExcellentEnchants — protection for items that carry custom EE enchantments.
 *
 * <p>Checks whether a dropped item stack carries at least
 * {@code min_enchants_to_protect} ExcellentEnchants enchantments (opt-in filtered
 * by {@code protected_enchant_names}). Items with qualifying EE enchants are
 * protected from item clearing, despawn, and/or mob clearing of their drop item.
 *
 * <p>Reflection target: {@code su.nightexpress.excellentenchants.enchantment.util.EnchantUtils}
 * with method {@code getExcellentEnchantments(ItemStack)} returning a
 * {@code Map<?, ?>} or {@code Collection<?>}.
 */
public final class ExcellentEnchantsIntegration extends AbstractIntegration {

    public static final String ID = "excellentenchants";

    private Method getEnchantments;

    // Config values, volatile for cross-thread visibility.
    private volatile boolean protectFromItemClear = true;
    private volatile boolean protectFromItemDespawn = false;
    private volatile boolean skipInMobClear = false;
    private volatile int extendedDespawnSeconds = 300;
    private volatile int minEnchantsToProtect = 1;
    private volatile Set<String> protectedEnchantNames = Collections.emptySet();

    /**
     * Creates the integration bound to the given plugin.
     *
     * @param plugin the owning PerformanceX plugin instance
     */
    public ExcellentEnchantsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "ExcellentEnchants"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", false);
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", false);
        extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 300);
        // Not range-checked here. A value of 0 or below makes any Map or Collection result
        // qualify, even an empty one.
        minEnchantsToProtect = getConfig().getInt("min_enchants_to_protect", 1);

        var names = getConfig().getStringList("protected_enchant_names");
        if (names == null || names.isEmpty()) {
            protectedEnchantNames = Collections.emptySet();
        } else {
            Set<String> set = new HashSet<>();
            for (String n : names) {
                // Lowercased with Locale.ROOT so name matching is case-insensitive and does not
                // depend on the server locale. Null entries are dropped.
                if (n != null) set.add(n.toLowerCase(Locale.ROOT));
            }
            // The set is replaced as a whole and never mutated, so other threads see either the
            // old filter or the new one.
            protectedEnchantNames = Collections.unmodifiableSet(set);
        }

        // Primary path: su.nightexpress.excellentenchants.enchantment.util.EnchantUtils
        try {
            Class<?> utilsCls = Class.forName("su.nightexpress.excellentenchants.enchantment.util.EnchantUtils");
            // Only a missing class triggers the fallback. A missing method on the primary class is
            // thrown out of onEnable.
            getEnchantments = utilsCls.getMethod("getExcellentEnchantments", ItemStack.class);
        } catch (ClassNotFoundException ignored) {
            // Fallback package path su.nexmedia.engine.api.enchant.EnchantUtils
            Class<?> utilsCls = Class.forName("su.nexmedia.engine.api.enchant.EnchantUtils");
            getEnchantments = utilsCls.getMethod("getExcellentEnchantments", ItemStack.class);
        }
    }

    @Override
    protected void onDisable() throws Exception {
        getEnchantments = null;
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the dropped item entity carries at least
     * {@code min_enchants_to_protect} ExcellentEnchants enchantments.
     */
    public boolean hasCustomEnchants(Item item) {
        if (item == null) return false;
        return hasCustomEnchants(item.getItemStack());
    }

    /**
     * Returns {@code true} if the given item stack carries at least
     * {@code min_enchants_to_protect} ExcellentEnchants enchantments.
     *
     * <p>If the primary path ({@code EnchantUtils.getExcellentEnchantments}) yields no
     * usable result, the persistent data container fallback is tried before returning {@code false}.
     */
    @SuppressWarnings("unchecked")
    public boolean hasCustomEnchants(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) return false;
        if (getEnchantments == null) return false;

        try {
            // getExcellentEnchantments is static, so the receiver is null.
            Object result = getEnchantments.invoke(null, stack);
            if (result instanceof Map<?, ?> map) {
                if (protectedEnchantNames.isEmpty()) {
                    // Example: with a minimum of 2, a map of two enchants returns true and a map
                    // of one returns false. Either way the PDC check below is skipped.
                    return map.size() >= minEnchantsToProtect;
                }
                // Only count enchants whose key name is in the protected list
                return countProtectedEnchants(map.keySet()) >= minEnchantsToProtect;
            }
            if (result instanceof Collection<?> col) {
                if (protectedEnchantNames.isEmpty()) {
                    return col.size() >= minEnchantsToProtect;
                }
                return countProtectedEnchants(col) >= minEnchantsToProtect;
            }
        } catch (Throwable ignored) {}

        // PDC fallback: any key in the "excellentenchants" namespace
        try {
            // Reached only when the call threw or returned neither a Map nor a Collection. Any key
            // in the excellentenchants namespace protects the stack, ignoring both the minimum
            // count and the name filter.
            if (stack.hasItemMeta()) {
                var pdc = stack.getItemMeta().getPersistentDataContainer();
                for (var k : pdc.getKeys()) {
                    if (k.getNamespace().equals("excellentenchants")) return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns how many ExcellentEnchants enchantments are present on the given item stack.
     * Returns {@code 0} if the stack is null, empty, or the API call fails.
     */
    @SuppressWarnings("unchecked")
    public int getEnchantCount(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) return 0;
        if (getEnchantments == null) return 0;
        try {
            Object result = getEnchantments.invoke(null, stack);
            // Counts every EE enchant. The protected_enchant_names filter is not applied here.
            if (result instanceof Map<?, ?> map) return map.size();
            if (result instanceof Collection<?> col) return col.size();
        } catch (Throwable ignored) {}
        return 0;
    }

    /**
     * Returns the names of all ExcellentEnchants enchantments present on the given item stack.
     * Returns an empty set if no EE enchants are found or the API call fails.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getEnchantNames(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) return Collections.emptySet();
        if (getEnchantments == null) return Collections.emptySet();
        try {
            Object result = getEnchantments.invoke(null, stack);
            Set<String> names = new HashSet<>();
            if (result instanceof Map<?, ?> map) {
                for (Object key : map.keySet()) {
                    names.add(extractEnchantName(key));
                }
            } else if (result instanceof Collection<?> col) {
                for (Object entry : col) {
                    names.add(extractEnchantName(entry));
                }
            }
            // extractEnchantName yields null only for null entries, and this removes that single
            // null.
            names.remove(null);
            return Collections.unmodifiableSet(names);
        } catch (Throwable ignored) {}
        return Collections.emptySet();
    }

    /**
     * Extracts the enchantment name from an ExcellentEnchants result key.
     * Tries common patterns: {@code getKey()} returning a {@code NamespacedKey} with
     * a {@code getKey()} string, or falls back to {@code toString()}.
     */
    private String extractEnchantName(Object enchant) {
        if (enchant == null) return null;
        try {
            // Try to get the enchantment key
            Method getKey = enchant.getClass().getMethod("getKey");
            Object key = getKey.invoke(enchant);
            if (key != null) {
                Method getKeyStr = key.getClass().getMethod("getKey");
                // For a Bukkit NamespacedKey this is the key part without the namespace. A
                // non-String result throws and falls through to toString.
                return (String) getKeyStr.invoke(key);
            }
        } catch (Throwable ignored) {}
        // Also used when getKey is absent or returns null.
        return enchant.toString();
    }

    /**
     * Counts how many enchant entries match the {@code protected_enchant_names} filter.
     */
    private int countProtectedEnchants(Collection<?> enchants) {
        int count = 0;
        for (Object e : enchants) {
            String name = extractEnchantName(e);
            // Only names found in the lowercased config set count toward the minimum.
            if (name != null && protectedEnchantNames.contains(name.toLowerCase(Locale.ROOT))) {
                count++;
            }
        }
        return count;
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }

    public boolean protectFromItemDespawn() { return protectFromItemDespawn; }

    public boolean skipInMobClear() { return skipInMobClear; }

    /**
     * Returned as configured, with no range check applied.
     */
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }
}
