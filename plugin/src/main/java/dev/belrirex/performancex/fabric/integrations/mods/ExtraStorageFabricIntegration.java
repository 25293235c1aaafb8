/*
 * Integration gated on one class lookup; it stores nothing and exposes only a fixed id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ExtraStorageFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "extrastoragefab";

    public ExtraStorageFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // A missing class makes this throw ClassNotFoundException out of tryEnable.
        Class.forName("com.saevit.extrastorage.ExtraStorage");
    }
}
