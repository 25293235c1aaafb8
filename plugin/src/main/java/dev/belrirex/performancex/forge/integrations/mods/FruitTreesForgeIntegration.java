/*
 * Registers a Forge integration whose id and mod id are both fruittrees, and whose enable step is
 * only a class-presence probe.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FruitTreesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "fruittrees";

    public FruitTreesForgeIntegration(final ForgeConfig config) { }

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
        // Throws ClassNotFoundException when the class is absent. On success it returns without
        // storing any state in this class.
        Class.forName("umpaz.fruittrees.FruitTrees");
    }

}
