/*
 * Marks one mod as available when its main class loads, with a fixed ID and no configuration
 * reads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class IronsSpellbooksFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "ironsspellbooksfab";

    public IronsSpellbooksFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A ClassNotFoundException or linkage error from this call propagates, since tryEnable
        // declares Throwable.
        Class.forName("io.redspace.ironsspellbooks.IronsSpellbooks");
    }
}
