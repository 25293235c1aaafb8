// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.block;

public interface Sign extends TileState {
    String[] getLines();
    String getLine(int index);
    void setLine(int index, String line);
}
