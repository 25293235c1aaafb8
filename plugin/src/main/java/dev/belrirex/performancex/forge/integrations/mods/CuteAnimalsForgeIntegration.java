/*
 * Enables only when the CuteAnimals entry class can be loaded; it keeps no state and reads no
 * settings.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CuteAnimalsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cuteanimals";
    /**
     * The config argument is not stored.
     */
    public CuteAnimalsForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "cuteanimals"; }
    /**
     * A ClassNotFoundException from this lookup is the only way tryEnable fails.
     */
    @Override public void tryEnable() throws Throwable { Class.forName("com.cuteanimals.CuteAnimals"); }
}
