/*
 * Enables only when com.glisco.numismaticoverhaul.NumismaticOverhaul loads, and exposes a
 * coin-protection flag read from this integration's config in tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class NumismaticOverhaulFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "numismatic-overhaul";

    /**
     * Reads false until tryEnable runs; volatile so the value written there reaches getter calls
     * on other threads.
     */
    private volatile boolean protectCoinItems = false;

    public NumismaticOverhaulFabricIntegration(FabricConfig config) {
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
        // assigned before the class check, so a failed load leaves it set.
        this.protectCoinItems = ic == null || ic.getBoolean("protect_coin_items", true);
        Class.forName("com.glisco.numismaticoverhaul.NumismaticOverhaul");
    }

    public boolean protectCoinItems() {
        return protectCoinItems;
    }
}
