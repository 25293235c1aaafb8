/*
 * Integration gated on a single class lookup; apart from the constant id it has no fields or
 * options.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ElderThingsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "elderthingsfab";

    public ElderThingsFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // If this class is not on the classpath, tryEnable throws ClassNotFoundException.
        Class.forName("com.elderthings.ElderThings");
    }
}
