/*
 * Reports the fixed ID and enables only if net.mehvahdjukaar.moonlight.MoonlightPlugin resolves on
 * the classpath.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class MoonlightFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "moonlight";

    public MoonlightFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Failure surfaces as ClassNotFoundException; success loads the class and runs its static
        // initializer.
        Class.forName("net.mehvahdjukaar.moonlight.MoonlightPlugin");
    }
}
