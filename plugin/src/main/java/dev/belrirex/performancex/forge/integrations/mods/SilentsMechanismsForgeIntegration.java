/*
 * Probes for one class and reads no settings. The supplied config is ignored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SilentsMechanismsForgeIntegration extends AbstractForgeIntegration {
    /**
     * Its ID and mod ID have no underscore, so they are distinct from the underscore-named
     * integration's identifiers.
     */
    public static final String ID = "silentsmechanisms";

    public SilentsMechanismsForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "silentsmechanisms"; }

    @Override
    public void tryEnable() throws Throwable {
        // Success or failure is reported to the caller only through whether this throws.
        Class.forName("net.silentchaos512.mechanisms.SilentsMechanisms");
    }
}
