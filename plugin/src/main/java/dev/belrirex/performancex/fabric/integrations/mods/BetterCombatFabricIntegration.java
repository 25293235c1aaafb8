/*
 * Detects the target by trying two class names in order; only a ClassNotFoundException from the
 * first lookup leads to the second.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BetterCombatFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "bettercombat";

    public BetterCombatFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        try {
            Class.forName("net.bettercombat.BetterCombat");
        } catch (final ClassNotFoundException ignored) {
            // If this fallback also fails, its exception leaves tryEnable; errors other than
            // ClassNotFoundException from the first lookup are not caught.
            Class.forName("com.bettercombat.BetterCombatMod");
        }
    }
}
