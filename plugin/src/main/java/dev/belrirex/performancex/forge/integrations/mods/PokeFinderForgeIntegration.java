/*
 * Checks for the PokeFinder mod by loading one class by name in tryEnable; when that class is
 * absent, ClassNotFoundException propagates to the caller. The class holds no state of its own.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PokeFinderForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "pokefinder";

    public PokeFinderForgeIntegration(ForgeConfig config) {
        // no config keys required
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        String clientClass = "com.pokefinder.PokeFinder";
        Class.forName(clientClass);
    }
}
