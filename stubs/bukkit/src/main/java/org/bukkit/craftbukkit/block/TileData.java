// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.block;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.event.inventory.InventoryType;

/** What a tile block keeps beside its type: inventory, furnace times, sign lines, data container. */
public final class TileData {
    final CraftInventory inventory;
    short burnTime;
    short cookTime;
    int cookTimeTotal = 200;
    final String[] lines = {"", "", "", ""};
    final CraftPersistentDataContainer container = new CraftPersistentDataContainer();

    public TileData(Material type) {
        InventoryType inv = inventoryType(type);
        this.inventory = inv == null ? null : new CraftInventory(inv, null);
    }

    public CraftInventory inventory() { return inventory; }

    /**
     * Only these types get tile data here, and of the shulker boxes only the undyed one, while on
     * the server many more blocks, dyed shulker boxes among them, have a TileState.
     */
    public static boolean isTile(Material type) { return inventoryType(type) != null || isSign(type) || type == Material.SPAWNER || type == Material.BEACON; }

    static boolean isSign(Material type) { return type.name().endsWith("_SIGN"); }

    static boolean isFurnace(Material type) { return type == Material.FURNACE || type == Material.BLAST_FURNACE || type == Material.SMOKER; }

    static InventoryType inventoryType(Material type) {
        switch (type) {
            case CHEST: case TRAPPED_CHEST: return InventoryType.CHEST;
            case BARREL: return InventoryType.BARREL;
            case SHULKER_BOX: return InventoryType.SHULKER_BOX;
            case HOPPER: return InventoryType.HOPPER;
            case DISPENSER: return InventoryType.DISPENSER;
            case DROPPER: return InventoryType.DROPPER;
            case FURNACE: return InventoryType.FURNACE;
            case BLAST_FURNACE: return InventoryType.BLAST_FURNACE;
            case SMOKER: return InventoryType.SMOKER;
            case BREWING_STAND: return InventoryType.BREWING;
            default: return null;
        }
    }
}
