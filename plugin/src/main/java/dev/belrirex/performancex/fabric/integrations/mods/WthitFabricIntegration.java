/*
 * Presence-checked integration that also exposes one flag, read from its integration config during
 * tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WthitFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "wthit";

    /**
     * Volatile so the value set in tryEnable is seen by other threads; it stays false until
     * tryEnable runs.
     */
    private volatile boolean skipTooltipScansOnLag = false;

    public WthitFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // Read before the class lookup, so the flag is set even if the lookup then throws; no
        // integration config means true.
        this.skipTooltipScansOnLag = ic != null ? ic.getBoolean("skip_tooltip_scans_on_lag", true) : true;

        Class.forName("mcp.mobius.waila.api.IWailaPlugin");
    }

    public boolean skipTooltipScansOnLag() {
        return skipTooltipScansOnLag;
    }
}
