/*
 * An integration for the chromatic mod that only tests whether the named main class loads. It
 * keeps no fields and ignores the config it is given.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChromaticForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "chromatic";
    public ChromaticForgeIntegration(ForgeConfig config) {}
    @Override public String id() { return ID; }
    @Override public String modId() { return "chromatic"; }
    @Override public void tryEnable() throws Throwable { Class.forName("com.brandon3055.brandonscore.ChromaticFoliage"); }
}
