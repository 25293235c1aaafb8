/*
 * Declares a Forge integration with id and mod id galacticraftx. Its enable step only probes for a
 * class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GalacticraftExtForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "galacticraftx";

    public GalacticraftExtForgeIntegration(final ForgeConfig config) { }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Probes the same class as GalacticraftLegacyForgeIntegration. On one classpath, both
        // probes succeed or fail together.
        Class.forName("micdoodle8.mods.galacticraft.core.GalacticraftCore");
    }

}
