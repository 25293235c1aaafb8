package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Dungeon Crawl 2 integration (mod id {@code dungeoncrawl2}).
 *
 * Config keys: integrations.dungeoncrawl2.enabled (default true)
 */
public final class DungeonCrawl2ForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dungeoncrawl2";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public DungeonCrawl2ForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dungeoncrawl2";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Because the flag is set afterwards, loaded stays false when this lookup throws.
        Class.forName("xiroc.dungeoncrawl2.DungeonCrawl2");
        // Reads enabled from the integration's own section, falling back to
        // integrations.dungeoncrawl2.enabled. Missing keys mean true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.dungeoncrawl2.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
