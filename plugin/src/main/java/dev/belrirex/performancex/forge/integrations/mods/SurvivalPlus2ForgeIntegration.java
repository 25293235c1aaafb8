/*
 * Detects the survivalplus2 mod by loading its main class. No settings are read and no fields are
 * kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SurvivalPlus2ForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "survivalplus2";

    public SurvivalPlus2ForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "survivalplus2"; }

    @Override
    public void tryEnable() throws Throwable {
        // The only outcome is success or a ClassNotFoundException thrown when the class is
        // missing.
        Class.forName("com.github.survivalplus.SurvivalPlus");
    }
}
