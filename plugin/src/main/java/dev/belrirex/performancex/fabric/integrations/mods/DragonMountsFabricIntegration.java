/*
 * Integration whose enabling is only a class lookup; it exposes a constant id and stores nothing.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DragonMountsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "dragonmounts_fab";

    public DragonMountsFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Loading the class also runs its static initializers; if the class is missing,
        // ClassNotFoundException is thrown.
        Class.forName("com.github.kay9.dragonmounts.DragonMountsMod");
    }
}
