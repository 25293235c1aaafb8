// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's class, this stub declares no getHandlers or getHandlerList for registering
 * listeners.
 */
public class PlayerPortalEvent extends PlayerTeleportEvent {
    private int searchRadius = 128;
    private int creationRadius = 16;
    private boolean canCreatePortal = true;

    public PlayerPortalEvent(Player player, Location from, Location to, TeleportCause cause) { super(player, from, to, cause); }

    public int getSearchRadius() { return searchRadius; }
    public void setSearchRadius(int searchRadius) { this.searchRadius = searchRadius; }
    public int getCreationRadius() { return creationRadius; }
    public void setCreationRadius(int creationRadius) { this.creationRadius = creationRadius; }
    public boolean getCanCreatePortal() { return canCreatePortal; }
    public void setCanCreatePortal(boolean canCreatePortal) { this.canCreatePortal = canCreatePortal; }
}
