/*
 * Probes for a class, then reads two switches, enabled and protect_animated_frames, both
 * defaulting to true. They come from the integration's section, or from matching
 * integrations.waterframes keys in the root config when the section is null. isLoaded and
 * protectAnimatedFrames expose them, and disable sets both back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WaterFramesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "waterframes";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * The field default is false but tryEnable's config default is true. So the getter reads false
     * before enabling and true after, unless configured off.
     */
    private boolean protectAnimatedFrames = false;

    public WaterFramesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "waterframes";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Both flags are assigned after this probe, so they are not set if it throws.
        Class.forName("net.kaboom.waterframes.WaterFramesMod");
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.waterframes.enabled", true);
        protectAnimatedFrames = ic != null ? ic.getBoolean("protect_animated_frames", true)
                : config.getBoolean("integrations.waterframes.protect_animated_frames", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        protectAnimatedFrames = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectAnimatedFrames() {
        return protectAnimatedFrames;
    }
}
