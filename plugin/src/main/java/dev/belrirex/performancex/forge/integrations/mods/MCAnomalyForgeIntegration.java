/*
 * Checks only that the com.mcanomaly.MCA class can be loaded. The config passed to the constructor
 * is not kept, and no loaded state exists here.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MCAnomalyForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "mcanomaly";

    public MCAnomalyForgeIntegration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return "mcanomaly"; }

    @Override
    public void tryEnable() throws Throwable {
        // If the class is missing, ClassNotFoundException propagates out of tryEnable to its
        // caller.
        Class.forName("com.mcanomaly.MCA");
    }

}
