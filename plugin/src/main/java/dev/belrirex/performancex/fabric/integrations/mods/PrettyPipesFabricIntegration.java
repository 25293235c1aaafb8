/*
 * Tests for the target mod by loading one known class and exposes a fixed identifier; nothing else
 * is stored.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PrettyPipesFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "prettypipesfab";

    public PrettyPipesFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the class cannot be found, ClassNotFoundException is thrown and tryEnable does not
        // complete.
        Class.forName("de.ellpeck.prettypipes.PrettyPipes");
    }
}
