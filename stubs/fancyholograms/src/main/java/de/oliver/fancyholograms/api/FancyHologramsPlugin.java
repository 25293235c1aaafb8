// Stand-in for FancyHolograms (not the real product), written from the plug-in's callers.
package de.oliver.fancyholograms.api;

import de.oliver.fancyholograms.FancyHolograms;

/** Entry point of the FancyHolograms API: the running plug-in and its hologram manager. */
public interface FancyHologramsPlugin {

    /** The enabled plug-in; throws when FancyHolograms is not enabled. */
    static FancyHologramsPlugin get() {
        FancyHologramsPlugin instance = FancyHolograms.instance();
        if (instance == null) throw new IllegalStateException("FancyHolograms is not enabled");
        return instance;
    }

    HologramManager getHologramManager();
}
