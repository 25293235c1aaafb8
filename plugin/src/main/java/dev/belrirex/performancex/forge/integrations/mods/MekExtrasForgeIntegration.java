/*
 * Probe-only: succeeds when the Mekanism additions main class resolves and throws
 * ClassNotFoundException otherwise; the config argument is discarded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Probe-only; see {@link AbstractForgeIntegration}.
 */
public final class MekExtrasForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mekextras";

    public MekExtrasForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "mekextras";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading the class also runs its static initialization through the caller's class loader.
        Class.forName("mekanism.additions.common.MekanismAdditions");
    }
}
