// Stand-in for FancyHolograms (not the real product), written from the plug-in's callers.
package de.oliver.fancyholograms.api;

import de.oliver.fancyholograms.api.data.HologramData;
import de.oliver.fancyholograms.api.hologram.Hologram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Registry of holograms by name. */
public final class HologramManager {
    /**
     * Held only in memory; FancyHolograms also saves persistent holograms to disk.
     */
    private final Map<String, Hologram> holograms = new LinkedHashMap<>();

    public Hologram create(HologramData data) {
        return new Hologram(data);
    }

    public synchronized void addHologram(Hologram hologram) {
        holograms.put(hologram.getData().getName(), hologram);
    }

    public synchronized void removeHologram(Hologram hologram) {
        holograms.remove(hologram.getData().getName(), hologram);
    }

    public synchronized Collection<Hologram> getHolograms() {
        return new ArrayList<>(holograms.values());
    }
}
