/*
 * Forge integration for the mod id "pickupnotifier"; tryEnable succeeds only when the named class
 * can be found and loaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PickUpNotifierForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "pickupnotifier";

    /**
     * The config parameter is unused, so the object carries no state.
     */
    public PickUpNotifierForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "pickupnotifier";
    }

    @Override
    public void tryEnable() throws Throwable {

        // Loading also initializes the class; when it is absent, ClassNotFoundException escapes
        // tryEnable.
        Class.forName("net.blay09.mods.pickupnotifier.PickUpNotifier");

    }

}
