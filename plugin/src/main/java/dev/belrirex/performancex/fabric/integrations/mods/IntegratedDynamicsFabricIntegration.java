/*
 * Declares an integration whose only enable step is loading one class by name; it reads no
 * configuration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class IntegratedDynamicsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "integrateddynamicsfab";

    public IntegratedDynamicsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading succeeds only when the class is on the classpath; otherwise the exception leaves
        // tryEnable.
        Class.forName("org.cyclops.integrateddynamics.IntegratedDynamics");
    }
}
