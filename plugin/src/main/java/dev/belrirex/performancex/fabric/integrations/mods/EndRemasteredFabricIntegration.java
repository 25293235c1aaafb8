/*
 * Integration that succeeds in enabling only if its probe class can be loaded; it has no
 * configurable behaviour.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EndRemasteredFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "endremasteredfab";

    public EndRemasteredFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // A failed lookup throws ClassNotFoundException; a successful one only loads and
        // initializes the class.
        Class.forName("com.teamremastered.endrem.EndRemastered");
    }
}
