/*
 * Pairs the id "botanypotsfab" with a stateless check that the named class can be loaded; the only
 * sign of failure is the thrown exception.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BotanyPotsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "botanypotsfab";

    public BotanyPotsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading also initializes the class.
        Class.forName("com.blakebr0.botanypots.BotanyPots");
    }
}
