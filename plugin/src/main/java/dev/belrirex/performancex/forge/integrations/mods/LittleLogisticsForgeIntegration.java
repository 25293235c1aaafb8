/*
 * Checks only that the LittleLogistics class in com.github.minecraftschurlimods can be loaded. The
 * config argument goes unused, and this class keeps no enabled state of its own.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LittleLogisticsForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "littlelogistics_forge";

    public LittleLogisticsForgeIntegration(ForgeConfig config) {}

    @Override public String id()    { return ID; }
    @Override public String modId() { return "littlelogistics_forge"; }

    @Override
    public void tryEnable() throws Throwable {
        // When the class is absent, ClassNotFoundException leaves tryEnable and reaches whoever
        // called it.
        Class.forName("com.github.minecraftschurlimods.littlelogistics.LittleLogistics");
    }

}
