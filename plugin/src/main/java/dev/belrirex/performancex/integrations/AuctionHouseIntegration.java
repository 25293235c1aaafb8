/*
 * Recognises dropped items and item stacks tagged as auction items and exposes settings for
 * sparing them from item clearing and despawn. onEnable reads the settings, checks that the
 * AuctionHouse class can be loaded and then builds the tag key. The entity and stack checks all
 * end in the persistent data of the item's meta.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class AuctionHouseIntegration extends AbstractIntegration {

    public static final String ID = "auctionhouse";

    /**
     * Null before enabling and after disabling; every check returns false while it is null.
     */
    private NamespacedKey auctionKey;

    private volatile boolean protectFromItemClear;
    private volatile boolean protectFromItemDespawn;
    private volatile int extendedDespawnSeconds;

    public AuctionHouseIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
        // These match the config defaults, so the getters give the same values before onEnable as
        // with an empty config.
        this.protectFromItemClear = true;
        this.protectFromItemDespawn = true;
        this.extendedDespawnSeconds = 300;
    }

    @Override
    public String pluginName() {
        return "AuctionHouse";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", true);
        // The value is passed on as read, with no range check; it is 300 when the key is absent.
        extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 300);

        // Used only as a presence check. The result is discarded, and ClassNotFoundException ends
        // enabling before the key is set.
        Class.forName("net.arcadia.auctionhouse.AuctionHouse");

        // The namespace is the fixed string "auctionhouse" rather than one taken from a loaded
        // plugin, so only tags written under exactly this namespace and key match.
        auctionKey = new NamespacedKey("auctionhouse", "auction_item");
    }

    @Override
    protected void onDisable() throws Exception {
        auctionKey = null;
    }

    public boolean isAuctionItem(final Item entity) {
        if (entity == null || auctionKey == null) return false;
        return isAuctionItem(entity.getItemStack());
    }

    /**
     * A stack is an auction item when its meta holds the key as a STRING, BYTE or INTEGER. A stack
     * with no meta gives false, and any thrown error reads as false.
     */
    public boolean isAuctionItem(final ItemStack stack) {
        if (stack == null || auctionKey == null) return false;
        try {
            final ItemMeta meta = stack.getItemMeta();
            if (meta == null) return false;
            final PersistentDataContainer pdc = meta.getPersistentDataContainer();
            return pdc.has(auctionKey, PersistentDataType.STRING)
                || pdc.has(auctionKey, PersistentDataType.BYTE)
                || pdc.has(auctionKey, PersistentDataType.INTEGER);
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /**
     * Only dropped Item entities are checked. Every other entity type, and null, gives false.
     */
    public boolean isAuctionEntity(final Entity entity) {
        if (entity instanceof Item) return isAuctionItem((Item) entity);
        return false;
    }

    public boolean protectFromItemClear() {
        return protectFromItemClear;
    }

    public boolean protectFromItemDespawn() {
        return protectFromItemDespawn;
    }

    public int extendedDespawnSeconds() {
        return extendedDespawnSeconds;
    }
}
