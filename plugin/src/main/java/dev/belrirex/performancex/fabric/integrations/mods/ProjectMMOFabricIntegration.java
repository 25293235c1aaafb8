/*
 * Checks for the target mod by loading one marker class and returns a fixed identifier; it holds
 * no state.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ProjectMMOFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "projectmmofab";

    public ProjectMMOFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // When the class is not on the classpath, ClassNotFoundException propagates out of
        // tryEnable.
        Class.forName("harmonised.projectmmo.ProjectMMO");
    }
}
