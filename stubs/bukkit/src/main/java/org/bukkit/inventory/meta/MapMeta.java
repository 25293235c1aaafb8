// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.inventory.meta;

public interface MapMeta extends ItemMeta {
    boolean hasMapId();
    int getMapId();
    void setMapId(int id);
}
