/*
 * Checks only that the site.siredvin.laserio.LaserIO class can be loaded. The config passed to the
 * constructor is not stored, and this class keeps no loaded flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LaserIOForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "laserio";

    public LaserIOForgeIntegration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return "laserio"; }

    @Override
    public void tryEnable() throws Throwable {
        // If the class is missing, the ClassNotFoundException thrown here propagates from
        // tryEnable to the caller.
        Class.forName("site.siredvin.laserio.LaserIO");
    }

}
