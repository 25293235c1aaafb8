/*
 * Enables only when one class loads by name, and the class stores nothing.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WingsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "wings";
    public WingsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Class.forName initializes the class when it is found and throws when it is not.
        Class.forName("com.mrbysco.wings.Wings");
    }
}
