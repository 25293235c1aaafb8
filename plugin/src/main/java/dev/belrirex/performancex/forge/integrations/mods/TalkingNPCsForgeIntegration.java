/*
 * Detects the talkingnpcs mod by loading its main class. It keeps no settings and no state of its
 * own.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TalkingNPCsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "talkingnpcs";

    public TalkingNPCsForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "talkingnpcs"; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class cannot be found.
        Class.forName("com.talkingnpcs.TalkingNPCs");
    }
}
