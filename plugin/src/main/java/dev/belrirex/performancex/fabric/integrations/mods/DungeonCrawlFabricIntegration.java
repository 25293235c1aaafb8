/*
 * Integration that checks for one class to decide whether enabling succeeds; it holds only its
 * constant id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DungeonCrawlFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "dungeoncrawlfab";

    public DungeonCrawlFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException through tryEnable when this class cannot be
        // found.
        Class.forName("xiroc.dungeoncrawl.DungeonCrawl");
    }
}
