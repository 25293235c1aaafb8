/*
 * Integration registered as "accessories_forge" for both id and mod id. tryEnable only probes for
 * the Accessories main class and throws if it is absent; the constructor ignores its config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AccessoriesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "accessories_forge";

    public AccessoriesForgeIntegration(ForgeConfig config) {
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
        Class.forName("io.wispforest.accessories.Accessories");
    }
}
