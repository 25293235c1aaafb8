/*
 * Integration with both ids set to "ancientdungeons" and no stored config. Its only enable step
 * loads the mod class by name and throws if the class is not found.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AncientDungeonsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "ancientdungeons";

    public AncientDungeonsForgeIntegration(ForgeConfig config) {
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
        Class.forName("com.ancientdungeons.AncientDungeons");
    }
}
