/*
 * Detects the target mod with a single class lookup and reports a fixed identifier; no settings
 * are read.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ProjectEFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "projectefab";

    public ProjectEFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException when the class is missing, which ends
        // tryEnable.
        Class.forName("moze_intel.projecte.PECore");
    }
}
