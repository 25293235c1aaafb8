/*
 * Treats the mod as present when its main class resolves. The config argument is accepted but not
 * kept, and no enabled setting is read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FiberglassForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "fiberglass";

    public FiberglassForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "fiberglass"; }

    @Override
    public void tryEnable() throws Throwable {
            // A `ClassNotFoundException` propagates out of `tryEnable` when the class cannot be
            // found.
            Class.forName("com.fiberglass.Fiberglass");
    }
}
