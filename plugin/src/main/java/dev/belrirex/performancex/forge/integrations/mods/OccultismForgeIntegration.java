/*
 * Presence check only: tryEnable loads the mod's main class and lets ClassNotFoundException
 * propagate when it is missing. No settings are read, and both id and modId return occultism.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OccultismForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "occultism";

    public OccultismForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "occultism";
    }

    @Override
    public void tryEnable() throws Throwable {

        Class.forName("de.ellpeck.occultism.Occultism");

    }

}
