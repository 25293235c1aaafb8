/*
 * Presence check for the id "botania": tryEnable succeeds exactly when the named class loads, and
 * no field records the result.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BotaniaFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "botania";

    public BotaniaFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // An absent class throws ClassNotFoundException; a present class is initialized.
        Class.forName("vazkii.botania.common.Botania");
    }
}
