/*
 * Exposes the fixed ID and treats the integration as available only if
 * com.direwolf20.mininggadgets.MiningGadgets loads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class MiningGadgetsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "mininggadgets";

    public MiningGadgetsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException escapes tryEnable when the class is missing; otherwise the class
        // is loaded and initialized.
        Class.forName("com.direwolf20.mininggadgets.MiningGadgets");
    }
}
