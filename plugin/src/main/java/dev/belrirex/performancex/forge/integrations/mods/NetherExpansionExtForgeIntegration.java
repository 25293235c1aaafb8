/*
 * Holds no settings or state: id and modId both return netherexpansion_ext, and tryEnable succeeds
 * only if the mod's main class loads, otherwise letting ClassNotFoundException reach the caller.
 * The config argument is not stored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NetherExpansionExtForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "netherexpansion_ext";

    public NetherExpansionExtForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "netherexpansion_ext";
    }

    @Override
    public void tryEnable() throws Throwable {

        Class.forName("com.netherexpansion.NetherExpansion");

    }

}
