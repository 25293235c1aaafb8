/*
 * Declares a Forge integration keyed gardenofglass for both id and mod id. Enabling it only
 * verifies that one class resolves.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GardenOfGlassForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "gardenofglass";

    public GardenOfGlassForgeIntegration(final ForgeConfig config) { }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws when the class cannot be found. Otherwise tryEnable completes with no state kept
        // in this class.
        Class.forName("com.gardenofglass.GardenOfGlass");
    }

}
