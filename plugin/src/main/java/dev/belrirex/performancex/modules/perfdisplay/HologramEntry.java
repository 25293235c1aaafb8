package dev.belrirex.performancex.modules.perfdisplay;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/** Tracks a placed hologram: its name, location and spawned NMS entities. */
final class HologramEntry {
    final String name;
    final Location location;
    final List<Entity> entities = new ArrayList<>();
    /**
     * Last text sent to this hologram; null forces the first update.
     */
    String lastText = null; // avoid redundant updates

    HologramEntry(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    /**
     * Valid only with at least one entity and every entity still valid. One dead entity marks the
     * whole entry for respawn.
     */
    boolean isValid() {
        if (entities.isEmpty()) return false;
        for (Entity e : entities) {
            if (e == null || !e.isValid()) return false;
        }
        return true;
    }
}
