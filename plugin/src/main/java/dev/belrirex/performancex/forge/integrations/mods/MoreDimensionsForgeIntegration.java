/*
 * Enables the More Dimensions integration solely by loading its marker class; tryEnable reads
 * nothing else and throws when the class is absent.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MoreDimensionsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "moredimensions";

    public MoreDimensionsForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "moredimensions";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.moredimensions.MoreDimensions");
    }
}
