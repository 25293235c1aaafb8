/*
 * Integration that reads one boolean setting and then requires a class to load; other code reads
 * the setting through protectGiftEntities().
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class YugsPresentFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "yugspresent";

    /**
     * Starts true and stays true unless tryEnable reads false; volatile so reads from other
     * threads see the write.
     */
    private volatile boolean protectGiftEntities = true;

    public YugsPresentFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // Set before the class lookup, so the value sticks even when that lookup throws.
        this.protectGiftEntities = ic != null ? ic.getBoolean("protect_gift_entities", true) : true;

        Class.forName("net.yugg.yugspresent.YugsPresent");
    }

    public boolean protectGiftEntities() {
        return protectGiftEntities;
    }
}
