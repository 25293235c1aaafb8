/*
 * Sets loaded when the class named by SENTINEL can be loaded, and clears it again on disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BluepowerForgeIntegration extends AbstractForgeIntegration {

    private static final String SENTINEL = "com.bluepowermod.BluePower";

    public BluepowerForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return "bluepower"; }

    @Override
    public String modId() { return "bluepower"; }

    @Override
    public void tryEnable() throws Throwable {
        // If this throws ClassNotFoundException, the assignment below is skipped and loaded keeps
        // its previous value.
        Class.forName(SENTINEL);
        loaded = true;
    }

    @Override
    public void disable() {
        loaded = false;
    }
}
