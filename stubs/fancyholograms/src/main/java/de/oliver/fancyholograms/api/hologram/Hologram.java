// Stand-in for FancyHolograms (not the real product), written from the plug-in's callers.
package de.oliver.fancyholograms.api.hologram;

import de.oliver.fancyholograms.api.data.HologramData;
import de.oliver.fancyholograms.api.data.TextHologramData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One hologram. What viewers see ({@link #shownText()}) follows the data when the hologram is
 * created and on each refresh after an update was queued.
 */
public class Hologram {
    private final HologramData data;
    private boolean spawned;
    private boolean updateQueued;
    private List<String> shownText = Collections.emptyList();

    public Hologram(HologramData data) {
        this.data = data;
    }

    public HologramData getData() { return data; }

    public void createHologram() {
        spawned = true;
        show();
    }

    public void deleteHologram() {
        spawned = false;
        shownText = Collections.emptyList();
    }

    public void queueUpdate() {
        updateQueued = true;
    }

    public void refreshForViewers() {
        if (spawned && updateQueued) show();
        updateQueued = false;
    }

    public boolean isSpawned() { return spawned; }
    public List<String> shownText() { return shownText; }

    private void show() {
        shownText = data instanceof TextHologramData
                ? new ArrayList<>(((TextHologramData) data).getText()) : Collections.<String>emptyList();
    }
}
