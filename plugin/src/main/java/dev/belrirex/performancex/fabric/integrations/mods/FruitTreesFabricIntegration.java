/*
 * Gates the integration on one class loading. The config is handed to the base class, and id()
 * returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FruitTreesFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: fruittreesfab */
    public static final String ID = "fruittreesfab";

    public FruitTreesFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The probe initializes the class when present. Otherwise ClassNotFoundException leaves
        // tryEnable.
        Class.forName("umpaz.fruittrees.FruitTrees");
    }
}
