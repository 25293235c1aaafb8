/*
 * Enables only if the Compact Machines main class can be loaded. tryEnable reads no settings and
 * stores nothing, so an exception from the class lookup is its only failure signal.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CompactMachinesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "compactmachines";

    public CompactMachinesForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "compactmachines";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("dev.compactmods.machines.CompactMachines");
    }
}
