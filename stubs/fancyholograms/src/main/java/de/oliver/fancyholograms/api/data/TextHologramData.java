// Stand-in for FancyHolograms (not the real product), written from the plug-in's callers.
package de.oliver.fancyholograms.api.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/** A hologram showing lines of text. */
public class TextHologramData extends HologramData {
    private List<String> text = new ArrayList<>();

    public TextHologramData(String name, Location location) {
        super(name, location);
    }

    public List<String> getText() { return text; }

    public TextHologramData setText(List<String> text) {
        this.text = new ArrayList<>(text);
        return this;
    }
}
