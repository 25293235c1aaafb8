// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.entity;

public interface Display extends Entity {
    Billboard getBillboard();
    void setBillboard(Billboard billboard);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
}
