/*
 * Probes for the target library by loading one class and exposes a fixed identifier; no
 * configuration is kept.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PuzzlesLibFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "puzzleslibfab";

    public PuzzlesLibFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class makes Class.forName throw ClassNotFoundException, so tryEnable fails.
        Class.forName("fuzs.puzzleslib.PuzzlesLib");
    }
}
