/*
 * Recognition-only integration: a constant identifier and a single presence probe, with no
 * settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Stellar View.
 *
 */
public final class StellarViewFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "stellarviewfab";

    public StellarViewFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // tryEnable completes only when this class resolves; otherwise ClassNotFoundException
        // reaches the caller.
        Class.forName("net.povstalec.stellarview.StellarView"); 
    }
}
