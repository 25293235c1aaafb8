/*
 * Decides when JourneyMap rendering should pause based on server TPS. tryEnable reads the enable
 * flag and two thresholds, then resolves a JourneyMap class under either of two names. onTpsUpdate
 * takes each TPS reading and flips a shared paused flag, which shouldPauseRendering reads. disable
 * clears the class and unpauses.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

public final class LegacyJourneyMapForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "journeymap";

    private final LegacyForgeConfig config;
    private boolean pauseRenderOnLowTps = true;
    /**
     * The defaults leave a gap between the thresholds: pause below 16.0, resume at 18.5 or above.
     */
    private double pauseThresholdTps = 16.0;
    private double resumeThresholdTps = 18.5;

    private Class<?> journeyMapClass;

    /**
     * volatile makes each write from onTpsUpdate visible to any thread calling
     * shouldPauseRendering without locking.
     */
    private volatile boolean renderingPaused = false;

    public LegacyJourneyMapForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "journeymap";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.pauseRenderOnLowTps = ic != null
                ? ic.getBoolean("pause_render_on_low_tps", true)
                : config.getBoolean("integrations.journeymap.pause_render_on_low_tps", true);
        this.pauseThresholdTps = ic != null
                ? ic.getDouble("pause_threshold_tps", 16.0)
                : config.getDouble("integrations.journeymap.pause_threshold_tps", 16.0);
        this.resumeThresholdTps = ic != null
                ? ic.getDouble("resume_threshold_tps", 18.5)
                : config.getDouble("integrations.journeymap.resume_threshold_tps", 18.5);

        // Tries the server class first and the common class as a fallback. If both are missing,
        // the exception ends tryEnable and the class stays null.
        try {
            this.journeyMapClass = Class.forName("journeymap.server.JourneymapServer");
        } catch (ClassNotFoundException ignored) {
            this.journeyMapClass = Class.forName("journeymap.common.Journeymap");
        }
    }

    @Override
    public void disable() {
        super.disable();
        this.journeyMapClass = null;
        // Reset so rendering is not left paused once the integration is off.
        this.renderingPaused = false;
    }

    public boolean pauseRenderOnLowTps() {
        return pauseRenderOnLowTps;
    }

    public double pauseThresholdTps() {
        return pauseThresholdTps;
    }

    public double resumeThresholdTps() {
        return resumeThresholdTps;
    }

    public void onTpsUpdate(double currentTps) {
        // With the feature off or the mod unresolved, any earlier pause is cleared on the next
        // update.
        if (!pauseRenderOnLowTps || journeyMapClass == null) {
            renderingPaused = false;
            return;
        }

        // Hysteresis: pause below one threshold, resume only at or above the other
        if (renderingPaused) {
            // Example with the defaults: readings 17, 15, 17, 18.6 give not paused, paused, still
            // paused, resumed. A TPS between the two thresholds keeps the current state.
            if (currentTps >= resumeThresholdTps) {
                renderingPaused = false;
            }
        } else {
            if (currentTps < pauseThresholdTps) {
                renderingPaused = true;
            }
        }
    }

    /**
     * Reflects only the last onTpsUpdate call, and is false before any update.
     */
    public boolean shouldPauseRendering() {
        return renderingPaused;
    }
}
