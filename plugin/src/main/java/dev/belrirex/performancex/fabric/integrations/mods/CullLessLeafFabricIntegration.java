/*
 * Marks one mod integration as available by checking for its main class; it holds no configuration
 * and exposes only its id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class CullLessLeafFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "culllessleaf";

    public CullLessLeafFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id()                                     { return ID; }
    /**
     * The lookup only loads the class; if the class is missing, ClassNotFoundException propagates
     * out of tryEnable.
     */
    @Override public void   tryEnable() throws Throwable             { Class.forName("com.dorianpb.cll.CullLessLeaf"); }
}
