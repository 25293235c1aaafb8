/*
 * Confirms the PowerCell mod is present by loading its main class in tryEnable; a missing class
 * surfaces as ClassNotFoundException to the caller, and no state is kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PowerCellForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "powercell";

    public PowerCellForgeIntegration(ForgeConfig config) {
        // no config keys required
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("net.powercell.PowerCell");
    }
}
