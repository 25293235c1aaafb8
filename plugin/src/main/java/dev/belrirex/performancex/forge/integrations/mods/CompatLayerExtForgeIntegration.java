/*
 * Treats the integration as available when the CompatLayer class in the shadowmage package can be
 * loaded. tryEnable reads no configuration, so the lookup's exception is the only way it fails.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CompatLayerExtForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "compatlayer_ext";

    public CompatLayerExtForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "compatlayer_ext";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("net.shadowmage.compatlayer.CompatLayer");
    }
}
