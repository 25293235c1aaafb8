/*
 * Enables this integration only when the Tinkers Tool Levelling main class loads; the config
 * argument is not stored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TinkersToolLevellingForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "tinkers_tool_levelling";

    public TinkersToolLevellingForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "tinkers_tool_levelling"; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException propagates to the caller when the class is absent.
        Class.forName("de.melanx.tinkers_tool_levelling.TinkersToolLevelling");
    }
}
