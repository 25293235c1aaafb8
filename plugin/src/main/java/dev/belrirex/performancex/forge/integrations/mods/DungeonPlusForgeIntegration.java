/*
 * Checks for DungeonPlus by loading its main class in tryEnable; the class keeps no fields beyond
 * its ID, so its config argument goes unused.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * DungeonPlus integration.
 */
public final class DungeonPlusForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dungeonplus";

    public DungeonPlusForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dungeonplus";
    }

    @Override
    public void tryEnable() throws Throwable {
        // A failed lookup throws out of tryEnable, since this method has no handler.
        Class.forName("com.github.tteeoo.dungeonplus.DungeonPlus");
    }
}
