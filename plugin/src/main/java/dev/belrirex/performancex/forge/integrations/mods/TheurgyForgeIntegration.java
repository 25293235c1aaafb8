/*
 * Enables this integration only when the Theurgy main class loads; it keeps no settings.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TheurgyForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "theurgy";

    public TheurgyForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "theurgy"; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException reaches the caller when the class is absent.
        Class.forName("com.klikli_dev.theurgy.Theurgy");
    }
}
