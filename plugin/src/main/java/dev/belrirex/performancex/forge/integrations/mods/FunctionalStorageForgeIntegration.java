/*
 * Declares a Forge integration keyed functionalstorage for both id and mod id. Enabling it only
 * checks that the mod's main class can be loaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FunctionalStorageForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "functionalstorage";

    public FunctionalStorageForgeIntegration(final ForgeConfig config) { }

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
        // A failed lookup surfaces as the exception declared by tryEnable. Success leaves nothing
        // recorded here.
        Class.forName("com.buuz135.functionalstorage.FunctionalStorage");
    }

}
