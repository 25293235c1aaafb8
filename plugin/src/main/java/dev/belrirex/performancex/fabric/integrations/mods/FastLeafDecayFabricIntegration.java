/*
 * Succeeds in enabling only when one class loads. The config is forwarded to the base class, and
 * id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FastLeafDecayFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: fastleafdecayfab */
    public static final String ID = "fastleafdecayfab";

    public FastLeafDecayFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading runs the class's static initialization. A missing class makes tryEnable throw
        // ClassNotFoundException.
        Class.forName("net.ollie.fastleafdecay.FastLeafDecay");
    }
}
