/*
 * Detects one mod by loading a class by name; the integration holds no state of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WhenDungeonsAriseFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "whendungeonsarise";
    public WhenDungeonsAriseFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Only a successful load lets tryEnable return; otherwise the lookup exception escapes.
        Class.forName("net.sweenus.dungeons_arise.DungeonsArise");
    }
}
