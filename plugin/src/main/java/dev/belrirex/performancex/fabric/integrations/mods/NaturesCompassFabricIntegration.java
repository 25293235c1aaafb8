/*
 * Reports the fixed ID and succeeds in tryEnable only if
 * com.chaosthedude.naturescompass.NaturesCompass resolves.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class NaturesCompassFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "naturescompass_fab";

    public NaturesCompassFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Absent class means ClassNotFoundException out of tryEnable; present class is loaded and
        // initialized.
        Class.forName("com.chaosthedude.naturescompass.NaturesCompass");
    }
}
