/*
 * Checks only that the com.github.noeppi_noeppi.libx2.LibX class can be loaded. The constructor
 * discards its config argument, and no loaded state is kept here.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LibXForge2Integration extends AbstractForgeIntegration {


    public static final String ID = "libx2";

    public LibXForge2Integration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return "libx2"; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class makes Class.forName throw ClassNotFoundException, which tryEnable passes
        // on to its caller unchanged.
        Class.forName("com.github.noeppi_noeppi.libx2.LibX");
    }

}
