/*
 * Enables when either of two classes can be loaded, trying them in a fixed order.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class XaerosMapFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "xaeromap";

    public XaerosMapFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        try {
            Class.forName("xaero.common.XaeroMinimapSession");
        } catch (ClassNotFoundException e) {
            // If this lookup also fails, its exception is the one thrown from tryEnable.
            Class.forName("xaero.map.core.XaeroWorldMapCore");
        }
    }
}
