/*
 * Marks the integration available purely by whether one class loads; the constructor discards its
 * config and nothing is stored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VanillaVaultForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "vanillavault";

    public VanillaVaultForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "vanillavault";
    }

    @Override
    public void tryEnable() throws Throwable {
        // The one-argument Class.forName also runs the class's static initializers.
        Class.forName("com.vanillavault.VanillaVault");
    }
}
