/*
 * Detects an optional mod by loading one class, and uses ID as its config key.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** AbyssalCraft — detected by class presence. */
public final class AbyssalCraftFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "abyssalcraftfab";

    public AbyssalCraftFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Class.forName with one argument also initialises the class, so its static initialiser
        // runs during enable().
        Class.forName("com.shinoow.abyssalcraft.AbyssalCraft");
    }
}
