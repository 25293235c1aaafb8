/*
 * Checks for the mod by trying two class names in turn; the first that loads ends tryEnable
 * normally, and if neither loads it throws, so the integration cannot be enabled.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Cataclysm.
 */

public final class CataclysmFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "cataclysm";

    public CataclysmFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Only ClassNotFoundException is caught, so any other load error on the first name escapes
        // at once without trying the second.
        for (String className : new String[]{"com.github.L_Enders.Cataclysm.Cataclysm", "net.lenders.cataclysm.Cataclysm"}) {
            try {
                Class.forName(className);
                return;
            } catch (ClassNotFoundException ignored) {
                // try next
            }
        }
        throw new ClassNotFoundException("Cataclysm not found");
    }
}
