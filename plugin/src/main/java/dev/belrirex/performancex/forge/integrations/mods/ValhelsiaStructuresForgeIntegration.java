/*
 * Declares an integration that counts as available when a single class can be loaded by name. It
 * keeps no state and ignores the ForgeConfig passed to its constructor.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ValhelsiaStructuresForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "valhelsia_structures";

    public ValhelsiaStructuresForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "valhelsia_structures";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Any ClassNotFoundException escapes to the caller as the failure signal.
        Class.forName("com.valhelsiamc.valhelsia_structures.ValhelsiaStructures");
    }
}
