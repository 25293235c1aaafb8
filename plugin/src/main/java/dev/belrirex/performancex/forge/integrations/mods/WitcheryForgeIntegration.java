/*
 * Needs nothing beyond the mod's main class being resolvable. tryEnable performs that lookup and
 * stores neither the result nor any setting, and the config passed to the constructor is not kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WitcheryForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "witchery";

    public WitcheryForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.emoniph.witchery.Witchery");
    }
}
