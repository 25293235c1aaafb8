package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemTypeKey;

import java.util.function.Function;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Recognizes FancyWaystones waystone items and tags them so the item-despawn module skips
 * them. Only waystone items are exempted, ordinary dropped items remain despawnable.
 */
public final class FancyWaystonesIntegration extends AbstractIntegration implements Listener {
    public static final String ID = "fancywaystones";

    public FancyWaystonesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FancyWaystones"; }
    @Override public String id() { return ID; }

    /** Metadata key set on waystone items so despawn cleanup skips them. */
    private String skipKey = "performancex:skip";

    private NamespacedKey waystoneMarker;
    private String nameSubstring = "waystone";
    private String typeKeyName = "waystone";
    private Function<Item, ItemTypeKey> resolver;

    @Override
    protected void onEnable() throws Exception {
        // Reset on every enable so a re-enable always uses the same metadata key.
        skipKey = "performancex:skip";
        String keyName = getConfig().getString("marker_key", "waystone");
        nameSubstring = getConfig().getString("fallback_name_substring", "waystone");
        typeKeyName = getConfig().getString("type_key", "waystone");

        // The marker lives under FancyWaystones' own plugin namespace, so it is only
        // built when the plugin is present.
        Plugin fw = plugin.getServer().getPluginManager().getPlugin("FancyWaystones");
        // Without FancyWaystones the marker stays null and only the display-name fallback can
        // match.
        if (fw != null) {
            try {
                // NamespacedKey rejects key names with invalid characters; in that case the marker
                // is dropped instead of failing the whole enable.
                waystoneMarker = new NamespacedKey(fw, keyName);
            } catch (Throwable ignored) {
                waystoneMarker = null;
            }
        }

        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // The resolver is registered only if an item-despawn module exists, and it is kept in a
        // field so the same instance can be unregistered later.
        ItemDespawnModule despawn = despawnModule();
        if (despawn != null) {
            resolver = new Function<Item, ItemTypeKey>() {
                @Override
                public ItemTypeKey apply(Item item) {
                    // Every waystone maps to one shared key, this integration's ID plus the
                    // configured type_key; any other item yields null.
                    return isWaystone(item) ? new ItemTypeKey(ID, typeKeyName) : null;
                }
            };
            despawn.matcher().register(resolver);
        }
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        ItemDespawnModule despawn = despawnModule();
        if (despawn != null && resolver != null) despawn.matcher().unregister(resolver);
        // Cleared so a second disable does not unregister again and a re-enable registers a fresh
        // resolver.
        resolver = null;
        waystoneMarker = null;
    }

    /** Tag waystone items the moment they enter the world so despawn cleanup skips them. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        Item item = event.getEntity();
        if (item == null) return;
        // LOWEST priority tags the item before later handlers run; ignoreCancelled leaves
        // cancelled spawns untagged.
        if (!isWaystone(item)) return;
        try {
            item.setMetadata(skipKey, new FixedMetadataValue(plugin, Boolean.TRUE));
        } catch (Throwable ignored) {
            // Metadata is advisory; never interfere with spawning.
        }
    }

    private boolean isWaystone(Item item) {
        if (item == null) return false;
        // 1. Strongest signal: the waystone marker stored in the item's PersistentDataContainer.
        if (waystoneMarker != null) {
            try {
                ItemMeta meta = item.getItemStack().hasItemMeta() ? item.getItemStack().getItemMeta() : null;
                // The marker matches only when it is stored as a BYTE; the same key holding
                // another type is not recognised.
                if (meta != null && meta.getPersistentDataContainer().has(waystoneMarker, PersistentDataType.BYTE)) {
                    return true;
                }
            } catch (Throwable ignored) {
                // Fall through to the fallback strategy.
            }
        }
        // 2. Fallback: waystone items are identified by their display name.
        if (nameSubstring == null || nameSubstring.isEmpty()) return false;
        // Both sides are lowercased, so "Ancient WAYSTONE" matches the default needle "waystone".
        final String needle = nameSubstring.toLowerCase();
        try {
            ItemStack stack = item.getItemStack();
            // Items without a custom display name never match the fallback.
            if (!stack.hasItemMeta() || !stack.getItemMeta().hasDisplayName()) return false;
            String display = stack.getItemMeta().getDisplayName();
            return display != null && display.toLowerCase().contains(needle);
        } catch (Throwable t) {
            return false;
        }
    }

    private ItemDespawnModule despawnModule() {
        // Null when the module is absent or registered under "item-despawn" with another type.
        Object m = plugin.moduleManager().all().get("item-despawn");
        return m instanceof ItemDespawnModule ? (ItemDespawnModule) m : null;
    }
}
