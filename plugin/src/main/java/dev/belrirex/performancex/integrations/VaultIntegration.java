/*
 * Prices item stacks from a per-material value table and flags stacks whose total reaches a
 * configured threshold; two despawn settings are also exposed through getters. onEnable must run
 * before any lookup. It reloads the threshold and the table from config, falling back to a
 * built-in table, and then finds the registered Vault Economy service and its
 * getBalance(OfflinePlayer) method through reflection alone. onDisable empties the table, and
 * after that every stack is worth zero.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * Vault core economy integration.
 *
 * <p>Resolves the Vault economy via reflection and provides {@link #getItemValue}/{@link #isHighValue}
 * based on per-material configured values.
 */
public final class VaultIntegration extends AbstractIntegration {

    public static final String ID = "vault";

    private Object economy;          // net.milkbowl.vault.economy.Economy instance
    private Method getBalanceMethod;
    /**
     * Volatile, so values rewritten by a later onEnable are seen by any thread that calls the
     * getters or isHighValue.
     */
    private volatile double protectAboveValue = 1000.0;
    private volatile boolean extendDespawnForValuable = true;
    private volatile double valuableDespawnMultiplier = 3.0;
    /** UPPER-case Material name → configured value (per item unit). */
    private final Map<String, Double> materialValues = new HashMap<>();

    public VaultIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Vault";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), "vault");
        this.protectAboveValue = v.positiveDouble("protect_items_above_value",
                getConfig().getDouble("protect_items_above_value", 1000.0), 1000.0);
        this.extendDespawnForValuable = getConfig().getBoolean("extend_despawn_for_valuable", true);
        this.valuableDespawnMultiplier = v.positiveDouble("valuable_despawn_multiplier",
                getConfig().getDouble("valuable_despawn_multiplier", 3.0), 3.0);

        // Cleared before refilling, so a key removed from the config does not survive a re-enable.
        materialValues.clear();
        final ConfigurationSection matSection = getConfig().getConfigurationSection("material_values");
        if (matSection != null) {
            for (String key : matSection.getKeys(false)) {
                // Keys are upper-cased to match Material.name(), so a configured diamond entry
                // still prices DIAMOND. A value that is not a number reads as 0.0.
                materialValues.put(key.toUpperCase(), matSection.getDouble(key, 0.0D));
            }
        }
        // The defaults apply only when the section is missing or has no keys. Any configured entry
        // replaces the whole built-in table; the two are not merged.
        if (materialValues.isEmpty()) {
            // Sensible defaults for common valuable items.
            materialValues.put("NETHERITE_INGOT", 5000.0D);
            materialValues.put("NETHERITE_BLOCK", 45000.0D);
            materialValues.put("NETHERITE_SWORD", 10000.0D);
            materialValues.put("NETHERITE_PICKAXE", 10000.0D);
            materialValues.put("NETHERITE_AXE", 10000.0D);
            materialValues.put("NETHERITE_SHOVEL", 10000.0D);
            materialValues.put("NETHERITE_HOE", 10000.0D);
            materialValues.put("NETHERITE_HELMET", 15000.0D);
            materialValues.put("NETHERITE_CHESTPLATE", 15000.0D);
            materialValues.put("NETHERITE_LEGGINGS", 15000.0D);
            materialValues.put("NETHERITE_BOOTS", 15000.0D);
            materialValues.put("DIAMOND", 500.0D);
            materialValues.put("DIAMOND_BLOCK", 4500.0D);
            materialValues.put("EMERALD", 200.0D);
            materialValues.put("EMERALD_BLOCK", 1800.0D);
            materialValues.put("BEACON", 10000.0D);
            materialValues.put("ELYTRA", 8000.0D);
            materialValues.put("ENCHANTED_GOLDEN_APPLE", 3000.0D);
            materialValues.put("TOTEM_OF_UNDYING", 5000.0D);
            materialValues.put("NETHER_STAR", 5000.0D);
        }

        // Reflection-resolve the Vault economy (no compile-time dependency).
        final Class<?> economyCls = Class.forName("net.milkbowl.vault.economy.Economy");
        // The Class.forName call above throws ClassNotFoundException when the Vault API is not on
        // the classpath, and onEnable then fails at that point. getRegistration returns null when
        // no Economy provider is registered, which leaves economy null.
        final org.bukkit.plugin.RegisteredServiceProvider<?> registration =
                Bukkit.getServicesManager().getRegistration(economyCls);
        if (registration != null) {
            // The registration has a wildcard type, so getProvider is called reflectively on the
            // registration's runtime class.
            final Method getProvider = registration.getClass().getMethod("getProvider");
            economy = getProvider.invoke(registration);
            if (economy != null) {
                try {
                    final Class<?> offlineCls = Class.forName("org.bukkit.OfflinePlayer");
                    // getBalance is looked up on the provider's concrete class. Only
                    // NoSuchMethodException is swallowed, so other reflection errors still escape
                    // onEnable.
                    getBalanceMethod = economy.getClass().getMethod("getBalance", offlineCls);
                } catch (final NoSuchMethodException ignored) {
                    // getBalance(OfflinePlayer) unavailable; leave unresolved.
                }
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.economy = null;
        this.getBalanceMethod = null;
        materialValues.clear();
    }

    /** Returns the value (in economy units) of the given stack: per-unit configured value × stack amount. */
    public double getItemValue(final ItemStack stack) {
        // Null and AIR stacks are worth zero, and so is any material that is missing from the
        // table.
        if (stack == null || stack.getType() == Material.AIR) return 0.0D;
        final String key = stack.getType().name();
        final Double perUnit = materialValues.get(key);
        if (perUnit == null) return 0.0D;
        // Example with the defaults: a stack of 3 DIAMOND is worth 500 × 3 = 1500.
        return perUnit * stack.getAmount();
    }

    /** True iff the stack value >= protect_items_above_value. */
    public boolean isHighValue(final ItemStack stack) {
        // The comparison is inclusive. With the default threshold of 1000, one DIAMOND (500) is
        // not high value, while two DIAMOND (1000) are.
        return getItemValue(stack) >= protectAboveValue;
    }

    public double protectAboveValue() { return protectAboveValue; }
    public boolean extendDespawnForValuable() { return extendDespawnForValuable; }
    public double valuableDespawnMultiplier() { return valuableDespawnMultiplier; }
}
