/*
 * Detects one optional mod through a single class lookup, and its config section is read before
 * the check.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Architect's Palette — detected by class presence. */
public final class ArchitectsPaletteFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "architectspalette_fab";

    public ArchitectsPaletteFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // A missing class throws out of tryEnable, and enable() then logs it instead of setting
        // loaded.
        Class.forName("com.architects_palette.ArchitectsPalette");
    }
}
