/*
 * Presence test for one mod: tryEnable loads a single class and does nothing else.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WorldEditFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "worldeditfab";
    public WorldEditFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Failure surfaces only as the exception thrown by this lookup.
        Class.forName("com.sk89q.worldedit.WorldEdit");
    }
}
