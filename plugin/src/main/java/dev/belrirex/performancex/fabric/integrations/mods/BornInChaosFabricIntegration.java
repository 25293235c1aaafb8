/*
 * Detects the target by trying the candidate class names in array order and stopping at the first
 * one that loads. If none is found, tryEnable throws its own ClassNotFoundException.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BornInChaosFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "born_in_chaos";

    public BornInChaosFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Try each candidate main class name; throw if none is present
        final String[] candidates = {
                "net.borninchaos.BornInChaos",
                "com.borninchaos.born_in_chaos.BornInChaos"
        };
        for (final String cn : candidates) {
            try {
                Class.forName(cn);
                // Returns at the first hit; only ClassNotFoundException moves the loop to the next
                // candidate, so any other error from a candidate ends the loop and escapes.
                return;
            } catch (final ClassNotFoundException ignored) {
                // try next
            }
        }
        throw new ClassNotFoundException("BornInChaos not found");
    }
}
