/*
 * Integration that succeeds in enabling only if its probe class is loadable; it holds no
 * configuration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EvilCraftFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "evilcraft";

    public EvilCraftFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Loading runs static initialization; if the class is absent, ClassNotFoundException is
        // thrown instead.
        Class.forName("org.cyclops.evilcraft.EvilCraft");
    }
}
