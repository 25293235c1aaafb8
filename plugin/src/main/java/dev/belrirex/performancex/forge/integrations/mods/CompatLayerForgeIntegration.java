package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Probes for the CompatLayer class in the mcjty package, then reads two switches: enabled, which
 * backs isLoaded, and coordinate_compat_hooks, which is exposed through its own getter. Each
 * switch reads the integration section first and falls back to integrations.compatlayer.* when
 * integrationConfig() returns null. disable resets both switches to false.
 */
public final class CompatLayerForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "compatlayer";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean coordinateCompatHooks = false;

    public CompatLayerForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "compatlayer";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("mcjty.lib.compat.CompatLayer");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.compatlayer.enabled", true);
        // Set regardless of the enabled value, so this switch can read true while isLoaded is
        // false. Callers should check both.
        coordinateCompatHooks = ic != null ? ic.getBoolean("coordinate_compat_hooks", true) : config.getBoolean("integrations.compatlayer.coordinate_compat_hooks", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        coordinateCompatHooks = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean coordinateCompatHooks() {
        return coordinateCompatHooks;
    }
}
