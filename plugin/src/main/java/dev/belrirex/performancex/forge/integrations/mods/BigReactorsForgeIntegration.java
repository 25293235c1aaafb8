/*
 * Registers the bigreactors integration as a bare presence check: the config argument is ignored,
 * and tryEnable succeeds only if the mod's main class loads, throwing otherwise.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Big Reactors. */
public final class BigReactorsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "bigreactors";

    public BigReactorsForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "bigreactors"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("erogenousbeef.bigreactors.BigReactors");
    }
}
