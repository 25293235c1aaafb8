/*
 * An integration for the chaosdimension mod that only checks that its main class can be found. It
 * keeps no fields and ignores the config it is given.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChaosDimensionForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "chaosdimension";
    public ChaosDimensionForgeIntegration(ForgeConfig config) {}
    @Override public String id() { return ID; }
    @Override public String modId() { return "chaosdimension"; }
    @Override public void tryEnable() throws Throwable { Class.forName("com.chaosdimension.ChaosDimension"); }
}
