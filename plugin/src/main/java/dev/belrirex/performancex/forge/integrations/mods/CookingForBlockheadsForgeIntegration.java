/*
 * Probes for the Cooking for Blockheads main class, then reads an enabled switch, which backs
 * isLoaded, and an exclude_kitchen_tiles switch, which is exposed to callers. Each switch prefers
 * the integration section and falls back to the integrations.cookingforblockheads.* keys when
 * integrationConfig() returns null. disable sets both switches to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CookingForBlockheadsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cookingforblockheads";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Reads true before any tryEnable, but disable sets it to false. After disabling it therefore
     * reads false until tryEnable succeeds again.
     */
    private boolean excludeKitchenTiles = true;

    public CookingForBlockheadsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "cookingforblockheads";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("net.blay09.mods.cookingforblockheads.CookingForBlockheads");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cookingforblockheads.enabled", true);
        // Read even when enabled is false, so callers should also check isLoaded.
        excludeKitchenTiles = ic != null ? ic.getBoolean("exclude_kitchen_tiles", true) : config.getBoolean("integrations.cookingforblockheads.exclude_kitchen_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        excludeKitchenTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeKitchenTiles() {
        return excludeKitchenTiles;
    }
}
