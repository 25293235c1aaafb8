/*
 * Checks only that the com.way2muchnoise.jer.JustEnoughResources class can be loaded. The
 * constructor ignores its config argument, and this class stores no enabled flag of its own.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class JustEnoughResourcesForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "jer";

    public JustEnoughResourcesForgeIntegration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return "jer"; }

    @Override
    public void tryEnable() throws Throwable {
        // When the class is absent, Class.forName throws ClassNotFoundException, which passes out
        // of tryEnable to its caller.
        Class.forName("com.way2muchnoise.jer.JustEnoughResources");
    }

}
