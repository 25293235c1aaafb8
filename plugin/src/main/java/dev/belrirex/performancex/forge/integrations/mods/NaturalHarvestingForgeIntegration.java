package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Natural Harvesting.
 *
 * <p>Only checks that the mod's main class is present.</p>
 */
public final class NaturalHarvestingForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "naturalharvesting";

    /**
     * The config argument is not kept. Enabling depends only on whether the main class loads.
     */
    public NaturalHarvestingForgeIntegration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class raises ClassNotFoundException out of tryEnable.
        Class.forName("com.naturalharvesting.NaturalHarvesting");
    }
}
