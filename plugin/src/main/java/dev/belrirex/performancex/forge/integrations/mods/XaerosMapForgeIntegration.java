package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class XaerosMapForgeIntegration extends AbstractForgeIntegration {

    /**
     * This differs from XaerosMiniMapForgeIntegration's "xaerosminimap". Settings here live under
     * integrations.xaerominimap.
     */
    public static final String ID = "xaerominimap";

    private final ForgeConfig config;
    private boolean pauseRenderOnLowTps = true;
    private double pauseThresholdTps = 16.0;
    private double resumeThresholdTps = 18.5;
    private Class<?> xaeroSessionClass;
    /**
     * volatile, so a value written by onTpsUpdate is visible to threads calling
     * shouldPauseRendering.
     */
    private volatile boolean renderingPaused = false;

    public XaerosMapForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig intConfig = integrationConfig();
        pauseRenderOnLowTps = intConfig != null
                ? intConfig.getBoolean("pause_render_on_low_tps", true)
                : config.getBoolean("integrations.xaerominimap.pause_render_on_low_tps", true);
        pauseThresholdTps = intConfig != null
                ? intConfig.getDouble("pause_threshold_tps", 16.0)
                : config.getDouble("integrations.xaerominimap.pause_threshold_tps", 16.0);
        resumeThresholdTps = intConfig != null
                ? intConfig.getDouble("resume_threshold_tps", 18.5)
                : config.getDouble("integrations.xaerominimap.resume_threshold_tps", 18.5);
        // The thresholds are read first. If this lookup fails, xaeroSessionClass stays null and
        // onTpsUpdate keeps the flag false.
        xaeroSessionClass = Class.forName("xaero.common.XaeroMinimapSession");
    }

    @Override
    public void disable() {
        super.disable();
        xaeroSessionClass = null;
        // Cleared so a pause in effect at disable does not carry over to a later enable.
        renderingPaused = false;
    }

    public boolean pauseRenderOnLowTps() { return pauseRenderOnLowTps; }
    public double pauseThresholdTps() { return pauseThresholdTps; }
    public double resumeThresholdTps() { return resumeThresholdTps; }

    /**
     * Updates the rendering-pause flag from the current server tick rate. Pausing starts
     * below the pause threshold and ends only once the rate reaches the resume threshold,
     * so the flag does not flicker around a single value. When the feature is off or the
     * integration is not enabled, the flag is cleared.
     */
    public void onTpsUpdate(double currentTps) {
        if (!pauseRenderOnLowTps || xaeroSessionClass == null) {
            renderingPaused = false;
            return;
        }
        // With the defaults, a rate of 15.9 pauses rendering. It stays paused at 17.0 and resumes
        // only at 18.5 or above.
        if (renderingPaused) {
            if (currentTps >= resumeThresholdTps) renderingPaused = false;
        } else {
            if (currentTps < pauseThresholdTps) renderingPaused = true;
        }
    }

    public boolean shouldPauseRendering() {
        return renderingPaused;
    }
}
