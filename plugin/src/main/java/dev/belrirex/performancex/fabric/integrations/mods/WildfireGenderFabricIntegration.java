/*
 * Gates an integration on the presence of a single class, with no settings or fields besides the
 * ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WildfireGenderFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "wildfiregenderfab";
    public WildfireGenderFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // A missing class means ClassNotFoundException is thrown from here.
        Class.forName("com.wildfire.main.WildfireGender");
    }
}
