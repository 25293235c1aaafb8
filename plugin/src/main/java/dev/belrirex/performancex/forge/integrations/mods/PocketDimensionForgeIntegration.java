/*
 * Marks the pocket dimension mod as present only when its main class can be loaded;
 * ClassNotFoundException escapes tryEnable so the caller sees the failure, and no state is kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PocketDimensionForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "pocketdimension";

    public PocketDimensionForgeIntegration(ForgeConfig config) {
        // no config keys required
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.pocketdimension.PocketDimensionMod");
    }
}
