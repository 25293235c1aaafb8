/*
 * Enables only when the Corail Tombstone main class can be loaded. No settings are read and no
 * state is kept, so success depends entirely on that class lookup.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CorailTombstoneForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "corailtombstone";

    public CorailTombstoneForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "corailtombstone";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("ovh.corail.tombstone.ModTombstone");
    }
}
