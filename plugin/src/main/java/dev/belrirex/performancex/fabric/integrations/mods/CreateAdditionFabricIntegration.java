/*
 * Presence check for the mod: tryEnable tries to load one class and throws if it cannot.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Create Addition (Fab).
 */

public final class CreateAdditionFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "createaddition_fab";

    public CreateAdditionFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // No fallback name is tried, so this one class must exist for detection to succeed.
        Class.forName("com.mrh0.createaddition.CreateAddition");
    }
}
