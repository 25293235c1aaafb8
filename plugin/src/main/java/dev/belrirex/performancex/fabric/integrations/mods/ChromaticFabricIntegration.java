/*
 * Detects its target by loading a single class in tryEnable; the method holds no state and reads
 * no config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Chromatic (Fab).
 */

public final class ChromaticFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "chromaticfab";

    public ChromaticFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Success depends only on this exact class name resolving; any load error is thrown out of
        // tryEnable.
        Class.forName("com.brandon3055.brandonscore.ChromaticFoliage");
    }
}
