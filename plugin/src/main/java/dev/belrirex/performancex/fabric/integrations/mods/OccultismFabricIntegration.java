/*
 * Reports the fixed ID and enables only if de.ellpeck.occultism.Occultism can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class OccultismFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "occultismfab";

    public OccultismFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Missing class surfaces as ClassNotFoundException from tryEnable; a found class is loaded
        // and initialized.
        Class.forName("de.ellpeck.occultism.Occultism");
    }
}
