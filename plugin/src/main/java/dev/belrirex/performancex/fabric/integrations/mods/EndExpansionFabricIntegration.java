/*
 * Integration whose tryEnable only checks that one class is present; it stores no settings and
 * returns a fixed id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EndExpansionFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "endexpansion_fab";

    public EndExpansionFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Loading initializes the class; a missing class results in ClassNotFoundException out of
        // tryEnable.
        Class.forName("com.endexpansion.EndExpansion");
    }
}
