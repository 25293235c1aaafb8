/*
 * Detects one optional mod by class lookup, and exposes nothing beyond the inherited lifecycle and
 * config helpers.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Ancient Dungeons — detected by class presence. */
public final class AncientDungeonsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "ancientdungeonsfab";

    public AncientDungeonsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Success here is the only condition for enable() to set loaded to true.
        Class.forName("com.ancientdungeons.AncientDungeons");
    }
}
