/*
 * Integration entry keyed "overworldexpansion", whose id() returns the ID constant while modId()
 * repeats the same text as a literal.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OverworldExpansionForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "overworldexpansion";

    public OverworldExpansionForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "overworldexpansion";
    }

    @Override
    public void tryEnable() throws Throwable {

        // Loading by name is the only check: a missing class makes tryEnable throw
        // ClassNotFoundException, otherwise it returns normally.
        Class.forName("com.overworldexpansion.OverworldExpansion");

    }

}
