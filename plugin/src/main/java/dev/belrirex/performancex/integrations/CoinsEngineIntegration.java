/*
 * Confirms that CoinsEngine is present, reads how coin drop entities should be protected, and
 * offers isCoinDropItem to tell whether a dropped item is a coin. Detection first tries a static
 * isCoinItem(ItemStack) method found by reflection in onEnable, then falls back to a persistent
 * data key. onDisable clears the reflected handles.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public final class CoinsEngineIntegration extends AbstractIntegration {

    public static final String ID = "coinsengine";

    private Method isCoinItem;
    private Class<?> coinsEngineCls;
    private volatile boolean protectCoinDropEntities = true;
    private volatile long coinItemProtectionMs = 3000L;

    private static final String COIN_PDC_KEY = "coinsengine_currency";

    public CoinsEngineIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CoinsEngine";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        protectCoinDropEntities = getConfig().getBoolean("protect_coin_drop_entities", true);
        // The raw config value goes through ConfigValidator.positiveLong, with 3000 ms as the
        // fallback.
        coinItemProtectionMs = v.positiveLong("coin_item_protection_ms", getConfig().getLong("coin_item_protection_ms", 3000L), 3000L);

        // Unlike the API lookup below, this is not caught, so a missing CoinsEngine class makes
        // onEnable throw.
        coinsEngineCls = Class.forName("su.nightexpress.coinsengine.CoinsEngine");

        try {
            Class<?> apiCls = Class.forName("su.nightexpress.coinsengine.api.CoinsEngineAPI");
            isCoinItem = apiCls.getMethod("isCoinItem", ItemStack.class);
            debug("Resolved CoinsEngineAPI#isCoinItem(ItemStack)");
        } catch (Throwable t) {
            debug("CoinsEngineAPI#isCoinItem not found, will use PDC key fallback: " + t.getMessage());
        }
    }

    @Override
    protected void onDisable() throws Exception {
        isCoinItem = null;
        coinsEngineCls = null;
    }

    public boolean isCoinDropItem(Item item) {
        if (item == null) return false;
        ItemStack stack = item.getItemStack();
        if (stack == null) return false;
        if (isCoinItem != null) {
            try {
                // Invoked with a null receiver, so it only works as a static method; a non-Boolean
                // result or any exception falls through to the key check.
                Object r = isCoinItem.invoke(null, stack);
                if (r instanceof Boolean) return (Boolean) r;
            } catch (Throwable ignored) {
            }
        }
        try {
            if (!stack.hasItemMeta()) return false;
            // The key is namespaced by the CoinsEngine plugin; if that plugin is not loaded,
            // building the key throws and the catch below returns false.
            NamespacedKey key = new NamespacedKey(plugin.getServer().getPluginManager().getPlugin("CoinsEngine"), "coinsengine_currency");
            return stack.getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.STRING);
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean isProtectCoinDropEntities() {
        return protectCoinDropEntities;
    }

    public long getCoinItemProtectionMs() {
        return coinItemProtectionMs;
    }

}
