package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * PerformanceX — AppleSkin (Fabric) integration.
 *
 * <p>Reads whether saturation updates should be skipped under lag (default
 * {@code true}).</p>
 */
public final class AppleSkinFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "appleskin";

    /**
     * Reads false until tryEnable runs.
     */
    private volatile boolean skipSaturationUpdatesOnLag = false;

    public AppleSkinFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // No section means true, the same as the key default.
        skipSaturationUpdatesOnLag = ic != null
                ? ic.getBoolean("skip_saturation_updates_on_lag", true) : true;
        // Checked after the flag is read, so the flag holds the config value even if AppleSkin is
        // absent.
        Class.forName("squeek.appleskin.AppleSkin");
    }

    /**
     * @return {@code true} when AppleSkin saturation updates should be skipped
     *         under lag.
     */
    public boolean skipSaturationUpdatesOnLag() { return skipSaturationUpdatesOnLag; }
}
