// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), DISPENSER(9), DROPPER(9), FURNACE(3), WORKBENCH(10), CRAFTING(5), ENCHANTING(2), BREWING(5), PLAYER(41), CREATIVE(9),
    MERCHANT(3), ENDER_CHEST(27), ANVIL(3), BEACON(1), HOPPER(5), SHULKER_BOX(27), BARREL(27), BLAST_FURNACE(3), LECTERN(1), SMOKER(3);

    private final int size;

    InventoryType(int defaultSize) { this.size = defaultSize; }

    public int getDefaultSize() { return size; }
}
