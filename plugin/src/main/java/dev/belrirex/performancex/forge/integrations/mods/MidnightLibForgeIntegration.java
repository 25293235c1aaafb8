/*
 * Probe-only: tryEnable resolves the main class named below and fails with ClassNotFoundException
 * when the mod is absent; no config is stored and no state changes.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MidnightLibForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "midnightlib";

    public MidnightLibForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "midnightlib";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.github.purplewood.midnightlib.MidnightLib");
    }
}
