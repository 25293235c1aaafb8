/*
 * Integration that succeeds in enabling only when a specific class is loadable; it has a constant
 * id and no options.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DraconicEvolutionFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "draconicevolution";

    public DraconicEvolutionFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Class.forName initializes the class when it is found and throws ClassNotFoundException
        // when it is not.
        Class.forName("com.brandon3055.draconicevolution.DraconicEvolution");
    }
}
