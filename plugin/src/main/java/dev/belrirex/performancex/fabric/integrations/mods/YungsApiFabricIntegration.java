/*
 * Checks for one mod by loading a single class by name, and nothing else happens on enable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class YungsApiFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "yungsapifab";
    public YungsApiFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Absence shows up only as the thrown lookup exception.
        Class.forName("com.yungnickyoung.minecraft.yungsapi.YungsApi");
    }
}
