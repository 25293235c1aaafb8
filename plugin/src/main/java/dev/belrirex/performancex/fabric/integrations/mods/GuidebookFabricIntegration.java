/*
 * Enables only when one class can be loaded. The config goes to the base class, and id() returns
 * the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GuidebookFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: guidebook_fab */
    public static final String ID = "guidebook_fab";

    public GuidebookFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading runs the class's static initialization. A missing class ends tryEnable with
        // ClassNotFoundException.
        Class.forName("gigaherz.guidebook.GuidebookMod");
    }
}
