/*
 * Looks up the same class as the xnet integration but under the separate id xnet_ext, with no
 * settings and no loaded flag. tryEnable simply throws if the class is missing.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class XNetForgeExtIntegration extends AbstractForgeIntegration {

    public static final String ID = "xnet_ext";

    public XNetForgeExtIntegration(ForgeConfig config) {
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("mcjty.xnet.XNet");
    }
}
