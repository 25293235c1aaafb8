/*
 * Pairs the id "biomesoplentyfab" with a stateless check that the named class can be loaded and
 * initialized.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BiomesOPlentyFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "biomesoplentyfab";

    public BiomesOPlentyFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the class cannot be found, a ClassNotFoundException propagates out of tryEnable.
        Class.forName("biomesoplenty.BiomesOPlenty");
    }
}
