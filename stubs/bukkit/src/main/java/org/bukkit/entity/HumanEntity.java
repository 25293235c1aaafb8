// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    String getName();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    InventoryView getOpenInventory();
}
