/*
 * Integration whose id and mod id are both "ae2wtlib". Its enable step only probes for the mod's
 * main class, so tryEnable throws when that class is absent; the constructor keeps no config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AE2ExtrasForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ae2wtlib";

    public AE2ExtrasForgeIntegration(ForgeConfig config) {
    }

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
        Class.forName("de.mari_023.ae2wtlib.AE2wtLib");
    }
}
