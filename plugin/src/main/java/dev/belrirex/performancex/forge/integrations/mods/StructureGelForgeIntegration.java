/*
 * Detects the structuregel mod by loading its main class. There are no settings to read and no
 * state beyond the id.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StructureGelForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "structuregel";

    public StructureGelForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "structuregel"; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class makes Class.forName throw ClassNotFoundException out of tryEnable.
        Class.forName("com.legacy.structure_gel.StructureGelMod");
    }
}
