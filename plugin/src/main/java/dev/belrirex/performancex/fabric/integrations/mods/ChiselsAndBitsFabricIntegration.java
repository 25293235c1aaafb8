/*
 * Presence check only: tryEnable resolves one class and throws if it cannot, and id() supplies
 * this integration's key.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Chisels And Bits.
 */

public final class ChiselsAndBitsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "chiselsandbits";

    public ChiselsAndBitsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Nothing runs after this call, so returning normally is the whole success path.
        Class.forName("mod.chiselsandbits.ChiselsAndBits");
    }
}
