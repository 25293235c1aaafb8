/*
 * Probe-only: tryEnable resolves the mod's main class and lets ClassNotFoundException escape when
 * it is absent; the constructor does not keep its config argument.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MalumForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "malum";

    public MalumForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "malum";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.sammy.malum.MalumMod");
    }
}
