/*
 * An integration for the cavernous_ext mod that only checks that its main class can be found. It
 * keeps no state of its own and ignores the config it is given.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CavernousExtForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cavernous_ext";
    public CavernousExtForgeIntegration(ForgeConfig config) {}
    @Override public String id() { return ID; }
    @Override public String modId() { return "cavernous_ext"; }
    @Override public void tryEnable() throws Throwable { Class.forName("com.github.cavernous.Cavernous"); }
}
