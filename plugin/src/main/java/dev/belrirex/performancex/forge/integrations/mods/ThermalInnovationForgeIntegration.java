/*
 * Enables this integration only when the Thermal Innovation main class loads; it keeps no
 * settings.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ThermalInnovationForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "thermalinnovation";

    public ThermalInnovationForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "thermalinnovation"; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException to the caller when the class is missing.
        Class.forName("cofh.thermalinnovation.ThermalInnovation");
    }
}
