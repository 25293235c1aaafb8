/*
 * Checks for its target by loading one class by name. The id and modId strings are equal, and no
 * config or state is kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VillagerTradesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "villagertradesfg";

    public VillagerTradesForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "villagertradesfg";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Failure to load propagates as ClassNotFoundException.
        Class.forName("net.threetag.villagertradesfabric.VillagerTrades");
    }
}
