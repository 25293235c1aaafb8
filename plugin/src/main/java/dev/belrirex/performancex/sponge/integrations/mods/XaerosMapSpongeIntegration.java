/*
 * Loads the TPS settings for pausing and resuming map rendering when the integration is enabled,
 * then requires the world-map or the minimap class to be loadable. Until tryEnable runs, and
 * whenever the integration config is null, the fields keep their defaults of true, 16.0 and 18.5.
 * The three getters return whatever was stored last.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge integration for Xaero's World Map / Minimap.
 *
 * <p>Holds the TPS thresholds at which map rendering should be paused and resumed.
 */
public final class XaerosMapSpongeIntegration extends AbstractSpongeIntegration {

    private boolean pauseRenderOnLowTps = true;
    private double pauseThresholdTps = 16.0;
    private double resumeThresholdTps = 18.5;

    public XaerosMapSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override public String id() { return "xaerosmap"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig cfg = integrationConfig();
        this.pauseRenderOnLowTps = cfg != null
                ? cfg.getBoolean("pause_render_on_low_tps", true) : true;
        this.pauseThresholdTps = cfg != null
                ? cfg.getDouble("pause_threshold_tps", 16.0) : 16.0;
        this.resumeThresholdTps = cfg != null
                ? cfg.getDouble("resume_threshold_tps", 18.5) : 18.5;

        // Confirm at least one Xaero's class is on classpath
        try {
            // The minimap class is only tried after the world-map class is missing; if it is
            // missing too, its ClassNotFoundException leaves tryEnable.
            Class.forName("xaero.map.core.XaeroWorldMapCore");
        } catch (ClassNotFoundException e) {
            Class.forName("xaero.minimap.XaeroMinimap");
        }
    }

    public boolean pauseRenderOnLowTps() { return pauseRenderOnLowTps; }
    public double pauseThresholdTps()    { return pauseThresholdTps; }
    public double resumeThresholdTps()   { return resumeThresholdTps; }
}
