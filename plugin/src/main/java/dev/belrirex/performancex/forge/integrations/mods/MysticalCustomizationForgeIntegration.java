package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Mystical Customization.
 *
 * <p>Enabled gate allows PerformanceX to skip if not installed.</p>
 */
public final class MysticalCustomizationForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "mysticalcustomization";

    private final ForgeConfig config;

    private boolean loaded = false;

    public MysticalCustomizationForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        Class.forName("com.blakebr0.mysticalcustomization.MysticalCustomization");
        // loaded follows the enabled flag, which defaults to true. It is assigned after the class
        // lookup, so if Class.forName throws, the field stays false.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mysticalcustomization.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base disable, so isLoaded() returns false until tryEnable runs again.
        this.loaded = false;
    }

    /** Whether Mystical Customization is loaded and enabled. */
    @Override
    public boolean isLoaded() { return loaded; }

}
