/*
 * Integration registered under "abstractportals" for both ids. tryEnable succeeds only if the
 * portal core class can be loaded and throws otherwise; the passed config is not kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AbstractPortalsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "abstractportals";

    public AbstractPortalsForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("qouteall.imm_ptl.core.AbstractPortals");
    }
}
