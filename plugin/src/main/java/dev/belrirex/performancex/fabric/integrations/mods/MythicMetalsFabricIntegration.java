/*
 * Enables only when nourl.mythicmetals.MythicMetals loads, and exposes a golem-protection flag
 * read from this integration's config in tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class MythicMetalsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "mythicmetals";

    /**
     * False until tryEnable assigns it; volatile so getter calls on other threads see that write.
     */
    private volatile boolean protectMetalGolems = false;

    public MythicMetalsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = this.integrationConfig();
        // Defaults to true with no integration config, else the key's value defaulting to true;
        // set before the class check, so it stays even if loading fails.
        this.protectMetalGolems = ic == null || ic.getBoolean("protect_metal_golems", true);
        Class.forName("nourl.mythicmetals.MythicMetals");
    }

    public boolean protectMetalGolems() {
        return protectMetalGolems;
    }
}
