/*
 * Reports a fixed ID and enables only if one named class can be loaded, with no configuration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class JadeFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "jade_fab2";

    public JadeFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The Class result is discarded; the call matters only for whether it throws.
        Class.forName("snownee.jade.Jade");
    }
}
