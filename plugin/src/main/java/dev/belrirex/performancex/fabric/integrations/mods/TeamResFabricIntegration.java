/*
 * Checks that the target library is present by loading one of its classes, with no settings of its
 * own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * TeamResourceful Fabric — Resourceful Lib.
 */
public final class TeamResFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "teamresourceful";

    public TeamResFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException from tryEnable; a found one is loaded and
        // initialized.
        Class.forName("com.teamresourceful.resourcefullib.ResourcefulLib");
    }
}
