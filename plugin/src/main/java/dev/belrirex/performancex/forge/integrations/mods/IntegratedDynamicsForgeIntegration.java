/*
 * Uses the fixed id integrateddynamics for both id and modId, and enables only when the mod's main
 * class loads; no settings are read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class IntegratedDynamicsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "integrateddynamics";
    
    public IntegratedDynamicsForgeIntegration(ForgeConfig config) {}
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "integrateddynamics";
    }

    @Override
    public void tryEnable() throws Throwable {
        // When the class is missing, the ClassNotFoundException leaves tryEnable.
        Class.forName("org.cyclops.integrateddynamics.IntegratedDynamics");
    }
}
