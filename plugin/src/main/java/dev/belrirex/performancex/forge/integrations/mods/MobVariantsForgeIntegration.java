/*
 * Activates the Mob Variants integration by loading one marker class and reads no settings;
 * tryEnable throws when the class is absent.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MobVariantsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mobvariants";

    public MobVariantsForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mobvariants";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.mobvariants.MobVariants");
    }
}
