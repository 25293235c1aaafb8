/*
 * Holds throttling settings for the mod and decides whether a tile entity counts as a cooking pot
 * to be spared. `tryEnable` reads both settings first and only then resolves the mod class, which
 * `isCookingPotTile` requires. `disable` drops that class reference, which turns the check off
 * while the read settings keep their values.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FarmersDelightForgeIntegration extends AbstractForgeIntegration {
    /**
     * Differs from `modId()`, and the fallback config keys use this hyphenated form.
     */
    public static final String ID = "farmers-delight";

    private final ForgeConfig config;
    private boolean protectCookingPotsFromThrottler = true;
    private double throttleCropHarvestBelowTps = 15.0;
    private Class<?> farmersDelightClass;

    public FarmersDelightForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "farmersdelight"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Runs before the class lookup, so both settings are updated even when the lookup below
        // throws.
        protectCookingPotsFromThrottler = ic != null ? ic.getBoolean("protect_cooking_pots_from_throttler", true) : config.getBoolean("integrations.farmers-delight.protect_cooking_pots_from_throttler", true);
        // Defaults to 15.0 when neither the section nor the global key sets a value.
        throttleCropHarvestBelowTps = ic != null ? ic.getDouble("throttle_crop_harvest_below_tps", 15.0) : config.getDouble("integrations.farmers-delight.throttle_crop_harvest_below_tps", 15.0);
        farmersDelightClass = Class.forName("vectorwing.farmerdelight.FarmerDelight");
    }

    @Override public void disable() { super.disable(); farmersDelightClass = null; }

    public boolean isProtectCookingPotsFromThrottler() { return protectCookingPotsFromThrottler; }
    public double getThrottleCropHarvestBelowTps() { return throttleCropHarvestBelowTps; }

    public boolean isCookingPotTile(Object tileEntity) {
        // Returns false when protection is off, the argument is null, or the class was never
        // resolved or was cleared by `disable`.
        if (!protectCookingPotsFromThrottler || tileEntity == null || farmersDelightClass == null) return false;
        try {
            // Matches on the simple class name alone. For example, a class named
            // `CookingPotBlockEntity` gives true, while any throw gives false.
            return tileEntity.getClass().getSimpleName().contains("CookingPot");
        } catch (Throwable ignored) { return false; }
    }
}
