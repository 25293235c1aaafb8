/*
 * Treats the target mod as present if either of two entry class names can be loaded, trying them
 * in order; it exposes a fixed identifier and holds no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ProductiveBeesFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "productivebees";

    public ProductiveBeesFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        String[] candidates = {
            "com.teamresourceful.productivebees.common.entity.base.CustomBeeEntity",
            "cy.jdkdigital.productivebees.common.entity.bee.ProductiveBeeEntity",
        };
        // The first name that loads returns at once; only ClassNotFoundException is swallowed, so
        // initializer or linkage errors still propagate.
        for (final String cn : candidates) {
            try {
                Class.forName(cn);
                return;
            } catch (final ClassNotFoundException ignored) {}
        }
        // Reached only when every candidate failed to load.
        throw new ClassNotFoundException("ProductiveBees not found");
    }
}
