/*
 * Tracks, from TPS readings fed in by a caller, whether map rendering for Xaero's map mods should
 * be paused. tryEnable reads the switch and both thresholds, each with a global fallback, then
 * accepts either the minimap or the world map class. onTpsUpdate moves a shared paused flag
 * between states, and shouldPauseRendering reports it. disable clears the class and the flag, so
 * the integration restarts unpaused.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

/**
 * Integration: Xaero's Minimap / Xaero's World Map (xaerominimap) — tracks whether map
 * rendering should be paused based on the current TPS.
 */
public final class LegacyXaerosMapForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "xaerosmap";

    private final LegacyForgeConfig config;

    private boolean pauseRenderOnLowTps = true;
    /**
     * Defaults; the 2.5 TPS gap between pause and resume keeps the flag from flipping on every
     * small fluctuation.
     */
    private double pauseThresholdTps = 16.0;
    private double resumeThresholdTps = 18.5;

    private Class<?> xaerosClass;
    /**
     * Volatile so a TPS update written on one thread is seen by another thread calling
     * shouldPauseRendering.
     */
    private volatile boolean renderingPaused = false;

    public LegacyXaerosMapForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "xaerominimap"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.pauseRenderOnLowTps = ic != null ? ic.getBoolean("pause_render_on_low_tps", true) : config.getBoolean("integrations.xaerosmap.pause_render_on_low_tps", true);
        this.pauseThresholdTps = ic != null ? ic.getDouble("pause_threshold_tps", 16.0) : config.getDouble("integrations.xaerosmap.pause_threshold_tps", 16.0);
        this.resumeThresholdTps = ic != null ? ic.getDouble("resume_threshold_tps", 18.5) : config.getDouble("integrations.xaerosmap.resume_threshold_tps", 18.5);
        try {
            this.xaerosClass = Class.forName("xaero.common.XaeroMinimapSession");
        } catch (ClassNotFoundException e) {
            // Minimap absent: accept the world map mod instead.
            this.xaerosClass = Class.forName("xaero.map.WorldMap");
        }
    }

    @Override
    public void disable() {
        super.disable();
        xaerosClass = null;
        renderingPaused = false;
    }

    public boolean pauseRenderOnLowTps() { return pauseRenderOnLowTps; }
    public double pauseThresholdTps() { return pauseThresholdTps; }
    public double resumeThresholdTps() { return resumeThresholdTps; }

    public void onTpsUpdate(double currentTps) {
        // When the feature is off or the integration is not enabled, each update forces the flag
        // back to false.
        if (!pauseRenderOnLowTps || xaerosClass == null) {
            renderingPaused = false;
            return;
        }
        // Hysteresis: pause below the pause threshold, resume only once TPS reaches the resume threshold.
        if (renderingPaused) {
            // With defaults 16.0 and 18.5: TPS 15.9 pauses, 17.0 keeps it paused, 18.5 resumes,
            // and a later 17.0 leaves it running.
            if (currentTps >= resumeThresholdTps) {
                renderingPaused = false;
            }
        } else {
            if (currentTps < pauseThresholdTps) {
                renderingPaused = true;
            }
        }
    }

    public boolean shouldPauseRendering() {
        return renderingPaused;
    }
}
