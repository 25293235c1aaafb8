/*
 * Enabling succeeds only when the probed class loads. The class keeps no config or flags of its
 * own, so every other behaviour comes from AbstractForgeIntegration.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ArsNouveau2ForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "arsnouveau2";

    public ArsNouveau2ForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "arsnouveau2"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.hollingsworth.arsnouveau.ArsNouveau");
    }
}
