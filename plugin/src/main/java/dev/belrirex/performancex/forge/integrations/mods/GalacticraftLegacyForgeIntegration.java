/*
 * Declares a Forge integration with id and mod id galacticraft_legacy. Its enable step only probes
 * for a class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GalacticraftLegacyForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "galacticraft_legacy";

    public GalacticraftLegacyForgeIntegration(final ForgeConfig config) { }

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
        // Shares this probe class with GalacticraftExtForgeIntegration, so this check alone cannot
        // tell the two apart.
        Class.forName("micdoodle8.mods.galacticraft.core.GalacticraftCore");
    }

}
