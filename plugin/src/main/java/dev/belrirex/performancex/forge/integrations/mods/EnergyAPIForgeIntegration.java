/*
 * Integration registered under the energyapi id: tryEnable only checks that the named class loads,
 * and no settings or flags are stored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnergyAPIForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "energyapi";

    public EnergyAPIForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException from here is how tryEnable reports the class as absent.
        Class.forName("dev.technici4n.grandpower.EnergyAPI");
    }
}
