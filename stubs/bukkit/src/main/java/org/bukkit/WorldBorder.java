// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit;

public interface WorldBorder {
    double getSize();
    void setSize(double newSize);
    Location getCenter();
    void setCenter(double x, double z);
}
