/*
 * Succeeds when either of two candidate class names can be loaded. It tries them in the listed
 * order, stops at the first hit and keeps no state.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GuardVillagersFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: guardvillagers */
    public static final String ID = "guardvillagers";

    public GuardVillagersFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final String[] classNames = {
                "com.talhanation.guardvillagers.GuardVillagers",
                "talhanation.guardvillagers.GuardVillagersMod"
        };

        for (final String className : classNames) {
            // Only ClassNotFoundException is swallowed here. Any other loading error, such as a
            // failing static initializer, escapes tryEnable at once and skips the remaining names.
            try {
                Class.forName(className);
                return;
            } catch (final ClassNotFoundException ignored) {
            }
        }

        // Reached only after every candidate failed to load, so callers see the same exception
        // type that a plain Class.forName miss would give.
        throw new ClassNotFoundException("GuardVillagers not found");
    }
}
