/*
 * Holds no config or state; tryEnable passes only when Class.forName can load the named main class
 * and throws ClassNotFoundException otherwise, and the config passed to the constructor is
 * discarded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RepurposedStructuresForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "repurposedstructures";
    public RepurposedStructuresForgeIntegration(ForgeConfig config) {}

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
        Class.forName("com.telepathicgrunt.repurposedstructures.RepurposedStructures");
    }
}
