/*
 * Enables when the Dark Utilities entry class can be loaded, with no settings or stored state.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DarkUtilitiesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "darkutilities";
    /**
     * The config argument is accepted but not kept.
     */
    public DarkUtilitiesForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "darkutilities"; }
    /**
     * tryEnable fails only through this class lookup throwing.
     */
    @Override public void tryEnable() throws Throwable { Class.forName("net.darkhax.darkutilities.DarkUtilities"); }
}
