// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Item meta: display name, lore, custom model data, data container (and skull owner / map id for those items). */
public class CraftItemMeta implements ItemMeta {
    String displayName;
    List<String> lore;
    Integer customModelData;
    CraftPersistentDataContainer container = new CraftPersistentDataContainer();

    public static ItemMeta forType(Material type) {
        if (type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD) return new Skull();
        if (type == Material.FILLED_MAP) return new Map();
        return new CraftItemMeta();
    }

    public static boolean isEmpty(ItemMeta meta) { return meta.equals(forType(meta instanceof Skull ? Material.PLAYER_HEAD : meta instanceof Map ? Material.FILLED_MAP : Material.STONE)); }

    @Override public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return customModelData;
    }
    @Override public void setCustomModelData(Integer data) { this.customModelData = data; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return container; }

    @Override public CraftItemMeta clone() {
        try {
            CraftItemMeta c = (CraftItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.container = container.copy();
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public boolean equals(Object o) {
        // Metas of different classes never compare equal in this stub. Bukkit's item meta equality
        // can match across kinds: a plain meta equals a player-head meta that has no owner when
        // their shared fields agree.
        if (o == null || o.getClass() != getClass()) return false;
        CraftItemMeta m = (CraftItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData) && container.equals(m.container);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore, customModelData, container); }
    @Override public String toString() { return "Meta{name=" + displayName + ", lore=" + lore + ", model=" + customModelData + ", data=" + container + "}"; }

    /** Meta of a player head. */
    public static final class Skull extends CraftItemMeta implements SkullMeta {
        private OfflinePlayer owner;

        @Override public boolean hasOwner() { return owner != null; }
        @Override public String getOwner() { return owner == null ? null : owner.getName(); }
        @Override public OfflinePlayer getOwningPlayer() { return owner; }
        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
        @Override public Skull clone() { return (Skull) super.clone(); }
        @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(owner, ((Skull) o).owner); }
        @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
    }

    /** Meta of a filled map. */
    public static final class Map extends CraftItemMeta implements MapMeta {
        private Integer mapId;

        @Override public boolean hasMapId() { return mapId != null; }
        @Override public int getMapId() { return mapId == null ? -1 : mapId; }
        @Override public void setMapId(int id) { this.mapId = id; }
        @Override public Map clone() { return (Map) super.clone(); }
        @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(mapId, ((Map) o).mapId); }
        @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(mapId); }
    }
}
