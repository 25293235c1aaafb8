/*
 * Integration with id and mod id "advancedsolarpanels". tryEnable only tries to load the mod's
 * main class and throws if that fails; the constructor keeps none of its config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AdvancedSolarPanelsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "advancedsolarpanels";

    public AdvancedSolarPanelsForgeIntegration(ForgeConfig config) {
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
        Class.forName("advsolar.common.AdvancedSolarPanel");
    }
}
