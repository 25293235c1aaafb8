/*
 * Presence check under the id "bloodmagicF"; tryEnable returns normally only when the named class
 * loads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BloodMagicFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "bloodmagicF";

    public BloodMagicFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException; a class that is present is initialized
        // here.
        Class.forName("WayofTime.bloodmagic.BloodMagic");
    }
}
