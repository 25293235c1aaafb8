/*
 * Decides whether a tile entity belongs to Farmer's Delight so a tile throttler can leave it
 * alone. tryEnable loads the config flags, requires the mod's main class and optionally resolves
 * the cooking pot block entity class. shouldProtectTileEntity matches a class name against these.
 * disable drops both class references, after which the check returns false.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

public final class LegacyFarmersDelightForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "farmersdelight";

    private final LegacyForgeConfig config;
    private boolean protectFromTileThrottler = true;
    private boolean protectCookingEntities = true;

    /**
     * Non-null only after tryEnable succeeds, and used by shouldProtectTileEntity as the marker
     * that the mod is present.
     */
    private Class<?> farmersDelightClass;
    /**
     * Optional: it stays null when the class is not found, and name matching then relies on the
     * substring test alone.
     */
    private Class<?> cookingPotClass;

    public LegacyFarmersDelightForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "farmersdelight";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.protectFromTileThrottler = ic != null
                ? ic.getBoolean("protect_from_tile_throttler", true)
                : config.getBoolean("integrations.farmersdelight.protect_from_tile_throttler", true);
        // protect_cooking_entities has no top-level fallback key and is true when there is no
        // integration section.
        this.protectCookingEntities = ic != null
                ? ic.getBoolean("protect_cooking_entities", true)
                : true;

        // Throws ClassNotFoundException when the mod is missing, which aborts tryEnable and leaves
        // both class fields unset.
        this.farmersDelightClass = Class.forName("vectorwing.farmersdelight.FarmersDelight");

        // A missing cooking pot class is swallowed, so the integration still enables on mod builds
        // that lack it.
        try {
            this.cookingPotClass = Class.forName("vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity");
        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    public void disable() {
        super.disable();
        this.farmersDelightClass = null;
        this.cookingPotClass = null;
    }

    public boolean protectFromTileThrottler() {
        return protectFromTileThrottler;
    }

    public boolean protectCookingEntities() {
        return protectCookingEntities;
    }

    public boolean shouldProtectTileEntity(String tileEntityClassName) {
        if (!protectFromTileThrottler || farmersDelightClass == null) {
            return false;
        }
        // tileEntityClassName must be non-null because contains is called on it directly. Any
        // fully qualified name containing "farmersdelight" matches; the cooking pot check compares
        // the exact fully qualified name.
        return tileEntityClassName.contains("farmersdelight")
                || (cookingPotClass != null && cookingPotClass.getName().equals(tileEntityClassName));
    }
}
