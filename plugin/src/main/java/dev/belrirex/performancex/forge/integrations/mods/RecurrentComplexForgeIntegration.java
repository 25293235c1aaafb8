/*
 * Keeps no state and ignores the config it is given; tryEnable succeeds only when Class.forName
 * finds the named class, which also runs that class's static initialization, and otherwise throws.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RecurrentComplexForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "recurrentcomplex";
    public RecurrentComplexForgeIntegration(ForgeConfig config) {}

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
        Class.forName("ivorius.reccomplex.RecurrentComplex");
    }
}
