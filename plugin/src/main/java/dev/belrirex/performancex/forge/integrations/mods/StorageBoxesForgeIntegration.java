/*
 * Detects the storageboxes mod by loading its main class. It reads no settings and adds no state
 * beyond its id.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StorageBoxesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "storageboxes";

    public StorageBoxesForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "storageboxes"; }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException when the class is absent, and that exception
        // is the only way this method reports the mod as missing.
        Class.forName("de.maxhenkel.storage.StorageBoxes");
    }
}
