/*
 * Enables when the Cyclic main class named here loads, and keeps no state of its own.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CyclicExtForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cyclic_ext";
    /**
     * The passed config is ignored; this integration has no settings.
     */
    public CyclicExtForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "cyclic_ext"; }

    @Override
    public void tryEnable() throws Throwable { Class.forName("com.lothrazar.cyclic.Cyclic"); }
}
