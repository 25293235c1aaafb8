/*
 * Detects the target mod through a single class lookup, under a fixed ID and no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Talking NPCs Fabric — NPC dialogue &amp; roles.
 */
public final class TalkingNPCsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "talkingnpcs_fab";

    public TalkingNPCsFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException escapes tryEnable when the class is missing; on success the class
        // is loaded and initialized.
        Class.forName("com.talkingnpcs.TalkingNPCs");
    }
}
