/*
 * Enabling depends only on whether the probed class loads. There is no config reading and no state
 * of its own, so loaded status and disable come from AbstractForgeIntegration.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AstralSorceryExtForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "astralsorcery_ext";

    public AstralSorceryExtForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "astralsorcery_ext"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("hellfirepvp.astralsorcery.common.CommonProxy");
    }
}
