/*
 * Detects a mod by class presence, accepting either of two candidate class names in order.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class JEIFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "jei";

    public JEIFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Try both known JEI class names
        try {
            // Only ClassNotFoundException triggers the fallback; if the second lookup also fails,
            // its exception propagates and tryEnable fails.
            Class.forName("mezz.jei.api.JeiPlugin");
        } catch (ClassNotFoundException e) {
            Class.forName("mezz.jei.JustEnoughItems");
        }
    }
}
