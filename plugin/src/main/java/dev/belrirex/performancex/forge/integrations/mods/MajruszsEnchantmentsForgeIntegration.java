/*
 * Probe-only: tryEnable succeeds when the named class resolves and throws ClassNotFoundException
 * otherwise; the constructor ignores its config argument.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MajruszsEnchantmentsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "majruszsenchantments";

    public MajruszsEnchantmentsForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "majruszsenchantments";
    }

    @Override
    public void tryEnable() throws Throwable {
        // On success Class.forName also initializes the class, running its static initializers.
        Class.forName("pl.majruszs.majruszs_difficulty.MajruszsDifficulty");
    }
}
