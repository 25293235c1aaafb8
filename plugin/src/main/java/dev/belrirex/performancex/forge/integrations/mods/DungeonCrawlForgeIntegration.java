/*
 * Detects Dungeon Crawl only by loading its main class in tryEnable; no settings are read, so the
 * constructor drops its config argument.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Dungeon Crawl integration.
 */
public final class DungeonCrawlForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dungeoncrawl";

    public DungeonCrawlForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dungeoncrawl";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Nothing is caught here, so a missing class leaves tryEnable as a ClassNotFoundException.
        Class.forName("xiroc.dungeoncrawl.DungeonCrawl");
    }
}
