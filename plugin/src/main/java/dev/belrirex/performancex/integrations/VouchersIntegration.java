package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Vouchers integration: detects voucher items on dropped item entities via
 * keys in the item's persistent data container.
 */
public class VouchersIntegration extends AbstractIntegration {

    public static final String ID = "vouchers";

    /**
     * Volatile because onEnable and onDisable may replace it while isVoucherEntity reads it.
     */
    private volatile boolean protectVoucherItems = true;
    private volatile String voucherItemDetectionNbtKey = "Voucher";

    public VouchersIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "Vouchers";
    }

    @Override
    protected void onEnable() throws Exception {
        // Missing config entries keep protection on and the key name "Voucher".
        protectVoucherItems = getConfig().getBoolean("protect_voucher_items", true);
        voucherItemDetectionNbtKey = getConfig().getString("voucher_item_detection_nbt_key", "Voucher");
    }

    @Override
    protected void onDisable() throws Exception {
        voucherItemDetectionNbtKey = "Voucher";
    }

    /**
     * Returns true if the given entity contains a voucher marker inside a
     * PersistentDataContainer-backed ItemStack of an `Item` entity.
     */
    public boolean isVoucherEntity(Entity entity) {
        try {
            if (!protectVoucherItems) return false;
            if (!(entity instanceof Item)) return false;
            Item itemEntity = (Item) entity;
            ItemStack stack = itemEntity.getItemStack();
            if (stack == null || !stack.hasItemMeta()) return false;
            ItemMeta meta = stack.getItemMeta();
            if (meta == null) return false;
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // Copied to a local so one scan uses a single key name, even if onEnable or onDisable
            // replaces the field during the loop.
            final String detectionKey = voucherItemDetectionNbtKey;
            // Check keys: any namespaced key indicating Vouchers, or the configured key name
            for (NamespacedKey key : pdc.getKeys()) {
                // If key's namespace indicates Vouchers, treat as voucher
                if (key.getNamespace().equalsIgnoreCase("vouchers")) {
                    return true;
                }
                // Fallback: match configured detection key name
                if (detectionKey != null && key.getKey().equalsIgnoreCase(detectionKey)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached when protection is off, the entity is not a dropped item, no key matches, or any
        // step threw. Errors therefore count as "not a voucher".
        return false;
    }

    /**
     * Returns whether voucher item protection is enabled.
     */
    public boolean isProtectVoucherItems() {
        try { return protectVoucherItems; } catch (Throwable ignored) { return true; }
    }

    /**
     * Configured detection key name (entry into ItemMeta PDC).
     */
    public String getVoucherItemDetectionNbtKey() {
        try { return voucherItemDetectionNbtKey; } catch (Throwable ignored) { return "Voucher"; }
    }
}
