/*
 * Gates this integration ID on one class being loadable, and carries no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class YungsExtrasFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "yungsextras_fab";
    public YungsExtrasFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Class.forName initializes the class on success and throws on failure, which ends
        // tryEnable.
        Class.forName("com.yungnickyoung.minecraft.yungsextras.YungsExtras");
    }
}
