/*
 * Checks for the target mod through one class lookup, keeping no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Vampirism Fabric — Vampire / hunter roleplay.
 */
public final class VampirismFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "vampirismfab";

    public VampirismFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class makes tryEnable throw ClassNotFoundException; otherwise the class is
        // loaded and initialized.
        Class.forName("de.teamlapen.vampirism.VampirismMod");
    }
}
