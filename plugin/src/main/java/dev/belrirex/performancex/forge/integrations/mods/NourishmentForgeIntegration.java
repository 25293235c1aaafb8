/*
 * A stateless integration whose only check is that the mod's main class can be loaded in
 * tryEnable; if it cannot, ClassNotFoundException propagates. id and modId return the same
 * nourishment string.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NourishmentForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "nourishment";

    public NourishmentForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "nourishment";
    }

    @Override
    public void tryEnable() throws Throwable {

        Class.forName("com.nourishment.NourishmentMod");

    }

}
