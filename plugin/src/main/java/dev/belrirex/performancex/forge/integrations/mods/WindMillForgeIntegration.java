/*
 * Probes only for the mod's main class. The constructor ignores its config argument and tryEnable
 * reads no settings, so the single observable effect is an exception when that class is absent.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WindMillForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "windmill";

    public WindMillForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.windmill.WindMillMod");
    }
}
