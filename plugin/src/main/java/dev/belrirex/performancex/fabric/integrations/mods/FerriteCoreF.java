/*
 * Integration for FerriteCore that enables only when the mod's main class loads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FerriteCoreF extends AbstractFabricIntegration {

    public static final String ID = "ferritecoreF";

    public FerriteCoreF(FabricConfig config) { super(config); }

    @Override public String id()         { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // When FerriteCore is absent, this throws ClassNotFoundException, which tryEnable passes
        // on to its caller.
        Class.forName("malte0811.ferritecore.FerriteCoreMod");
    }
}
