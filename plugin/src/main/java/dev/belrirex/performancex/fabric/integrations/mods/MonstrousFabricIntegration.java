/*
 * Fixed ID plus a single presence check on com.monstrous.Monstrous decide whether tryEnable
 * succeeds.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class MonstrousFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "monstrousfab";

    public MonstrousFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Missing class gives ClassNotFoundException out of tryEnable; present class is loaded and
        // initialized.
        Class.forName("com.monstrous.Monstrous");
    }
}
