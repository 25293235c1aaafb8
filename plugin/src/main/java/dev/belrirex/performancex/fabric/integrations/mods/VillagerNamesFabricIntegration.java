/*
 * Guards an optional-mod integration behind a class lookup; the class itself holds no state and
 * reads no config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class VillagerNamesFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "villagernames_fab";
    public VillagerNamesFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Class.forName also runs the found class's static initializers, and a missing class
        // throws ClassNotFoundException out of tryEnable.
        Class.forName("me.sladkaya.villagernames.VillagerNames");
    }
}
