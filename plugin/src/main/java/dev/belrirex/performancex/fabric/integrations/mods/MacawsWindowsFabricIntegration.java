/*
 * Reports the fixed ID and treats the integration as available only when the class
 * com.mcwmacaws.windows.McwWindows can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class MacawsWindowsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "macaws_windowsfab";

    public MacawsWindowsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException when the class is absent, making tryEnable
        // fail; on success it also runs that class's static initializer.
        Class.forName("com.mcwmacaws.windows.McwWindows");
    }
}
