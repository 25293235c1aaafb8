/*
 * Treats the mod as present when its main class resolves. The config argument is accepted but not
 * stored, and no enabled setting is read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FarmersRespiteForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "farmersrespite";

    public FarmersRespiteForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "farmersrespite"; }

    @Override
    public void tryEnable() throws Throwable {
            // A `ClassNotFoundException` escapes `tryEnable` when the class is not on the
            // classpath.
            Class.forName("com.teamabbeytile.farmersrespite.FarmersRespite");
    }
}
