/*
 * Detects the Drinks Beyond mod by name only: tryEnable loads its main class, and no config
 * setting is read or stored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Drinks Beyond integration.
 */
public final class DrinksBeyondForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "drinksbeyond";

    public DrinksBeyondForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "drinksbeyond";
    }

    @Override
    public void tryEnable() throws Throwable {
        // The lookup is not caught here, so an absent class throws ClassNotFoundException out of
        // tryEnable.
        Class.forName("com.drinksbeyond.DrinksBeyond");
    }
}
