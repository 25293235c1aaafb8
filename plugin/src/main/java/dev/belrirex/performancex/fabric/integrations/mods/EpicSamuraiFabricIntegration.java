/*
 * Integration gated on a single class lookup; apart from its fixed id it has no options.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EpicSamuraiFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "epicsamuraifab";

    public EpicSamuraiFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // A missing class makes tryEnable throw ClassNotFoundException; a found one is loaded and
        // initialized.
        Class.forName("com.epicsamurai.EpicSamurai");
    }
}
