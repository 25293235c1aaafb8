/*
 * Reads a pause flag and two TPS thresholds from config, then detects the mod through a server or
 * client entry class. The values are exposed only through getters for other code to act on.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Soft Sponge integration for JourneyMap.
 */
public final class JourneyMapSpongeIntegration extends AbstractSpongeIntegration {

    private boolean pauseRenderOnLowTps = true;
    private double pauseThresholdTps = 16.0;
    private double resumeThresholdTps = 18.5;

    public JourneyMapSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return "journeymap";
    }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig c = integrationConfig();
        this.pauseRenderOnLowTps = c == null || c.getBoolean("pause_render_on_low_tps", true);
        // With a null section, the literals 16.0 and 18.5 are used, matching the field defaults.
        // The values are returned as read, with no range check and no ordering check between the
        // pause and resume thresholds.
        this.pauseThresholdTps = c == null ? 16.0 : c.getDouble("pause_threshold_tps", 16.0);
        this.resumeThresholdTps = c == null ? 18.5 : c.getDouble("resume_threshold_tps", 18.5);

        try {
            Class.forName("journeymap.server.JourneymapServer");
        } catch (ClassNotFoundException e) {
            Class.forName("journeymap.client.JourneymapClient");
        }
    }

    public boolean pauseRenderOnLowTps() { return this.pauseRenderOnLowTps; }
    public double pauseThresholdTps() { return this.pauseThresholdTps; }
    public double resumeThresholdTps() { return this.resumeThresholdTps; }
}
