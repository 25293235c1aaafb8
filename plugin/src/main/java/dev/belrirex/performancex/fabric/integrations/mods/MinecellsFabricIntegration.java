/*
 * Enables only when com.github.mim1q.minecells.MineCells loads, and exposes a protection flag read
 * from this integration's config in tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class MinecellsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "minecells";

    /**
     * Reads false until tryEnable runs; volatile so a later getter call on another thread sees the
     * update.
     */
    private volatile boolean protectMinecellsEntities = false;

    public MinecellsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = this.integrationConfig();
        // True when there is no integration config, else the key's value with true as default;
        // assigned before the class check, so a failed load keeps it.
        this.protectMinecellsEntities = ic == null || ic.getBoolean("protect_minecells_entities", true);
        Class.forName("com.github.mim1q.minecells.MineCells");
    }

    public boolean protectMinecellsEntities() {
        return protectMinecellsEntities;
    }
}
