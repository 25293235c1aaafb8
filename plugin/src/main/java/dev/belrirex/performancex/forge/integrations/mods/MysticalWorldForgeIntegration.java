package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Mystical World.
 */
public final class MysticalWorldForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "mysticalworld";

    private final ForgeConfig config;

    private boolean loaded = false;

    /** Whether mystical creatures are protected. */
    private boolean protectMysticalCreatures = false;

    public MysticalWorldForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        // Verify Mystical World main class exists
        Class.forName("epicsquid.mysticalworld.MysticalWorld");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The configured
        // value defaults to true.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mysticalworld.enabled", true);

        // The config default is true while the field starts as false. Before tryEnable the
        // accessor returns false; after a successful read it returns true unless the key says
        // otherwise.
        this.protectMysticalCreatures = cfg != null
                ? cfg.getBoolean("protect_mystical_creatures", true)
                : config.getBoolean("integrations.mysticalworld.protect_mystical_creatures", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Both flags drop to false on disable, and both accessors report false until the next
        // tryEnable.
        this.loaded = false;
        this.protectMysticalCreatures = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean protectMysticalCreatures() { return protectMysticalCreatures; }
}
