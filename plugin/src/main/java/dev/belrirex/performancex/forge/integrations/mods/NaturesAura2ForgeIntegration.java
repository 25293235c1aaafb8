package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Nature's Aura 2.
 *
 * <p>Only checks that the mod's main class is present.</p>
 */
public final class NaturesAura2ForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "naturesaura2";

    /**
     * The config argument is not kept, and there is no loaded flag or isLoaded override here.
     */
    public NaturesAura2ForgeIntegration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // This is the same class name the naturesaura integration looks up, so the two enable or
        // fail together.
        Class.forName("de.ellpeck.naturesaura.NaturesAura");
    }
}
