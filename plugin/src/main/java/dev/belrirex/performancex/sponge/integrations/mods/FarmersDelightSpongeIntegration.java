/*
 * Reads two protection flags from this integration's config section, confirms the mod's main class
 * loads, and optionally caches the cooking pot block entity class. shouldProtectTileEntity then
 * combines the throttler flag with a package-name substring match or an exact match on the cached
 * class's name to decide whether a tile entity is exempt.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Farmer's Delight.
 */
public final class FarmersDelightSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectFromTileThrottler = true;
    private boolean protectCookingEntities  = true;
    private Class<?> cookingPotClass;

    public FarmersDelightSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "farmersdelight"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // A null config section leaves both flags true. These reads run before the class probe, so
        // the flags are set even when detection then fails.
        this.protectFromTileThrottler = modConfig != null ? modConfig.getBoolean("protect_from_tile_throttler", true) : true;
        this.protectCookingEntities   = modConfig  != null ? modConfig.getBoolean("protect_cooking_entities",   true) : true;
        Class.forName("vectorwing.farmersdelight.FarmersDelight");
        // Best-effort: resolve the CookingPotBlockEntity class.
        try {
            // A missing class leaves cookingPotClass null, and disable() resets it to null, so
            // matching then relies only on the substring test.
            this.cookingPotClass = Class.forName("vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity");
        } catch (ClassNotFoundException ignored) { /* optional */ }
    }

    @Override
    public void disable() { super.disable(); this.cookingPotClass = null; }

    public boolean protectFromTileThrottler() { return this.protectFromTileThrottler; }
    public boolean protectCookingEntities()  { return this.protectCookingEntities; }

    /** Returns true if the tile entity with {@code className} should be skipped during throttling. */
    public boolean shouldProtectTileEntity(String className) {
        // Once the flag is on, className must be non-null, since contains is called on it. For
        // example, "vectorwing.farmersdelight.X" matches through the substring.
        if (!this.protectFromTileThrottler) return false;
        return className.contains("farmersdelight")
                || (this.cookingPotClass != null && this.cookingPotClass.getName().equals(className));
    }
}
