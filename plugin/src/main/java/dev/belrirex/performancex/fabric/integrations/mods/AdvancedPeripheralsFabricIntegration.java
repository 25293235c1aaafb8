/*
 * Checks for one optional mod by class name. Success only sets the inherited loaded flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Advanced Peripherals — detected by class presence. */
public final class AdvancedPeripheralsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "advancedperipherals";

    public AdvancedPeripheralsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // When the class is absent, the ClassNotFoundException reaches enable(), which logs a
        // warning naming this ID.
        Class.forName("de.srendi.advancedperipherals.AdvancedPeripherals");
    }
}
