/*
 * Reports its own fixed ID but checks for the same class as NaturesAuraFabricIntegration,
 * de.ellpeck.naturesaura.NaturesAura.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class NaturesAura2FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "naturesaura2fab";

    public NaturesAura2FabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException escapes tryEnable if the class is missing; otherwise it is loaded
        // and initialized.
        Class.forName("de.ellpeck.naturesaura.NaturesAura");
    }
}
