/*
 * Presence-only integration: tryEnable succeeds only when the named class can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Accessories — detected by class presence. */
public final class AccessoriesFabricIntegration extends AbstractFabricIntegration {

    /**
     * Returned by id(). initConfig passes it to modIntegrationConfig, and isProtectedInModule
     * reads modules.<name> under that section.
     */
    public static final String ID = "accessoriesfab";

    public AccessoriesFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        Class.forName("io.wispforest.accessories.Accessories");
    }
}
