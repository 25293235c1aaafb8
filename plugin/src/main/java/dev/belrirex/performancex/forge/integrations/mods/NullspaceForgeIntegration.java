/*
 * tryEnable succeeds exactly when the mod's main class can be loaded and otherwise throws
 * ClassNotFoundException; the class keeps no fields besides the ID constant, which modId repeats.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NullspaceForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "nullspace";

    public NullspaceForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "nullspace";
    }

    @Override
    public void tryEnable() throws Throwable {

        Class.forName("com.nullspace.NullSpaceMod");

    }

}
