package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * EvilCraft Ext integration (Forge).
 * 
 * This integration uses detection only.
 */
public final class EvilCraftExtForgeIntegration extends AbstractForgeIntegration {
    /**
     * Detection only. isLoaded is not overridden, so its value comes from the base class.
     */
    public static final String ID = "evilcraft_ext";

    /**
     * The config argument is ignored.
     */
    public EvilCraftExtForgeIntegration(ForgeConfig config) {
        // config not needed for this integration
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "evilcraft_ext";
    }

    /**
     * Looks up the same class as the evilcraft integration, so both detect or fail together.
     */
    @Override
    public void tryEnable() throws Throwable {
        // Safe detection only - no API invocation needed
        Class.forName("org.cyclops.evilcraft.EvilCraft");
    }
}
