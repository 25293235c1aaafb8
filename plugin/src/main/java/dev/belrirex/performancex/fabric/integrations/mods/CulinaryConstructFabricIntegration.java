/*
 * Integration that is enabled only when the class named in tryEnable can be loaded; apart from its
 * fixed id it carries no state or settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class CulinaryConstructFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "culinaryconstructfab";

    public CulinaryConstructFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id()                                     { return ID; }
    /**
     * Class.forName loads and initializes the class, so if the class is absent tryEnable throws
     * ClassNotFoundException.
     */
    @Override public void   tryEnable() throws Throwable             { Class.forName("slimeknights.culinaryconstruct.CulinaryConstruct"); }
}
