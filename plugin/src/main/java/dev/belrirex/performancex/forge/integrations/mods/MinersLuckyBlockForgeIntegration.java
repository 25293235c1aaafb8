/*
 * Turns on this integration by nothing more than loading one marker class; tryEnable throws when
 * that class cannot be found, and no settings are read or kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MinersLuckyBlockForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "minerlucky";

    public MinersLuckyBlockForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "minerlucky";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.miner.lucky.LuckyBlock");
    }
}
