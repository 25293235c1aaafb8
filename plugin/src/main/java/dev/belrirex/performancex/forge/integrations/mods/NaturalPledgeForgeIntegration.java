package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Natural Pledge.
 *
 * <p>Only checks that the mod's main class is present.</p>
 */
public final class NaturalPledgeForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "naturalpledge";

    /**
     * The config argument is not kept. Enabling depends only on whether the main class loads.
     */
    public NaturalPledgeForgeIntegration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class raises ClassNotFoundException out of tryEnable.
        Class.forName("com.naturalpledge.NaturalPledge");
    }
}
