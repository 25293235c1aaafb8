package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Runtime detection for Better F3.
 *
 * <p>Captures the {@code enabled} flag from the integration config.
 *
 * <p>Detection token: class {@code me.cominixo.betterf3.BetterF3Mod} present at runtime.
 */
public final class BetterF3FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "betterf3";

    /**
     * Volatile and false until tryEnable assigns it.
     */
    private volatile boolean isActive = false;

    public BetterF3FabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();
        // Reads the enabled key, default true, before detection; a failed lookup still leaves this
        // flag updated.
        this.isActive =
                ic != null ? ic.getBoolean("enabled", true) : true;

        Class.forName("me.cominixo.betterf3.BetterF3Mod");
    }

    public boolean isActive() { return isActive; }
}
