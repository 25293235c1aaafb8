/*
 * Enables only when de.ellpeck.naturesaura.NaturesAura loads; NaturesAura2FabricIntegration checks
 * the same class under another ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class NaturesAuraFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "naturesaura";

    public NaturesAuraFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Missing class raises ClassNotFoundException; a found one is loaded and its static
        // initializer runs.
        Class.forName("de.ellpeck.naturesaura.NaturesAura");
    }
}
