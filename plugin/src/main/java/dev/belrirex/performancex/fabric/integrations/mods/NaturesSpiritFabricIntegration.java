/*
 * Pairs the fixed ID with a presence check on com.naturescompanion.naturesspirit.NaturesSpirit;
 * nothing else is stored.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class NaturesSpiritFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "naturesspiritfab";

    public NaturesSpiritFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when the class cannot be found; otherwise loads and
        // initializes it.
        Class.forName("com.naturescompanion.naturesspirit.NaturesSpirit");
    }
}
