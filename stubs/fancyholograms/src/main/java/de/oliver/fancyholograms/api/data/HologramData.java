// Stand-in for FancyHolograms (not the real product), written from the plug-in's callers.
package de.oliver.fancyholograms.api.data;

import org.bukkit.Location;

/** Name and place of a hologram. */
public class HologramData {
    private final String name;
    private final Location location;
    private boolean persistent = true;

    public HologramData(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() { return name; }
    public Location getLocation() { return location; }
    public boolean isPersistent() { return persistent; }

    public HologramData setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }
}
