/*
 * Probes for the Collective main class, then reads two switches: enabled, which backs isLoaded,
 * and coordinate_shared_tracking, which is exposed to callers. Each switch prefers the
 * integration's own section and falls back to the integrations.collective.* global keys when
 * integrationConfig() returns null. disable resets both switches to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CollectiveForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "collective";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean coordinateSharedTracking = false;

    public CollectiveForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "collective";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.serilum.collective.Collective");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.collective.enabled", true);
        // Read independently of enabled, so this switch can be true while loaded is false. Callers
        // that need both conditions must check isLoaded as well.
        coordinateSharedTracking = ic != null ? ic.getBoolean("coordinate_shared_tracking", true) : config.getBoolean("integrations.collective.coordinate_shared_tracking", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        coordinateSharedTracking = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean coordinateSharedTracking() {
        return coordinateSharedTracking;
    }
}
