package dev.belrirex.performancex.modules.itemdespawn;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Canonicalized, plugin-agnostic identifier for an item type.
 *
 * <p>Vanilla items use {@code namespace=minecraft} with the lowercase {@link Material} name as
 * path; custom items may use any other namespace and path.
 *
 * <p>Stored and looked up as {@code "namespace:path"} lowercase.
 */
public final class ItemTypeKey {

    public final String namespace;
    public final String path;

    public ItemTypeKey(String namespace, String path) {
        // A null namespace becomes minecraft and a null path becomes empty. Both are lowercased,
        // so keys match regardless of case.
        this.namespace = namespace == null ? "minecraft" : namespace.toLowerCase();
        this.path = path == null ? "" : path.toLowerCase();
    }

    public static ItemTypeKey of(String full) {
        if (full == null) return new ItemTypeKey("minecraft", "");
        int colon = full.indexOf(':');
        // Without a colon the key is vanilla. Only the first colon splits, so "a:b:c" gives
        // namespace a and path b:c.
        if (colon < 0) return new ItemTypeKey("minecraft", full);
        return new ItemTypeKey(full.substring(0, colon), full.substring(colon + 1));
    }

    public static ItemTypeKey ofVanilla(Material m) {
        return new ItemTypeKey("minecraft", m == null ? "" : m.name().toLowerCase());
    }

    public static ItemTypeKey ofVanilla(Item item) {
        ItemStack s = item == null ? null : item.getItemStack();
        return ofVanilla(s == null ? null : s.getType());
    }

    @Override public String toString() { return namespace + ":" + path; }
    /**
     * Hash and equality both use the "namespace:path" string, so they stay consistent.
     */
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public boolean equals(Object o) {
        return o instanceof ItemTypeKey k && k.toString().equals(toString());
    }
}
