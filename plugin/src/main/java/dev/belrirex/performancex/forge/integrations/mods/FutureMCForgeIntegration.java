/*
 * Declares a Forge integration keyed futuremc for both id and mod id. Enabling it reduces to one
 * class-presence check.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FutureMCForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "futuremc";

    public FutureMCForgeIntegration(final ForgeConfig config) { }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loads and initializes the class, or throws ClassNotFoundException if it is not on the
        // classpath.
        Class.forName("com.PCLab.FutureMC.FutureMC");
    }

}
