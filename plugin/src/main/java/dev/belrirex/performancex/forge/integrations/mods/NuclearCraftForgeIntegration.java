/*
 * Enabling depends solely on loading the mod's main class; a missing class makes tryEnable throw
 * ClassNotFoundException. No configuration is read, and id and modId share one fixed value.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NuclearCraftForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "nuclearcraft";

    public NuclearCraftForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "nuclearcraft";
    }

    @Override
    public void tryEnable() throws Throwable {

        Class.forName("nc.NuclearCraft");

    }

}
