/*
 * Marks The One Probe integration loaded once its main class is found, and unmarks it on disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TheOneProbeForgeIntegration extends AbstractForgeIntegration {

    private static final String SENTINEL = "mcjty.theoneprobe.TheOneProbe";

    public TheOneProbeForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return "theoneprobe"; }
    @Override public String modId() { return "theoneprobe"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName(SENTINEL);
        // Reached only when the probe did not throw.
        loaded = true;
    }

    @Override
    public void disable() { loaded = false; }
}
