/*
 * Reads two item-protection flags, requires the main class to load, and optionally caches an item
 * class. isBackpackItem combines a class-name substring test with an instance test against that
 * cached class.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Sophisticated Backpacks.
 */
public final class SophisticatedBackpacksSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectBackpackItems = true;
    private boolean skipInItemClear      = true;
    private Class<?> backpackItemClass;

    public SophisticatedBackpacksSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "sophisticatedbackpacks"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // Read before the probe. A null section gives true for both flags.
        this.protectBackpackItems = modConfig != null ? modConfig.getBoolean("protect_backpack_items", true) : true;
        this.skipInItemClear      = modConfig != null ? modConfig.getBoolean("skip_in_item_clear",      true) : true;
        Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks");
        // Best-effort: resolve BackpackItem for instance checks.
        try {
            // A missing class leaves backpackItemClass null, which disable() also restores, so
            // isBackpackItem then falls back to the name test alone.
            this.backpackItemClass = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.item.BackpackItem");
        } catch (ClassNotFoundException ignored) { /* optional */ }
    }

    @Override
    public void disable() { super.disable(); this.backpackItemClass = null; }

    public boolean protectBackpackItems() { return this.protectBackpackItems; }
    public boolean skipInItemClear()       { return this.skipInItemClear; }

    /** Returns true if {@code itemEntity} wraps a backpack item that should not be cleared. */
    public boolean isBackpackItem(Object itemEntity) {
        // Returns false when protection is off or the argument is null. skipInItemClear is not
        // consulted.
        if (!this.protectBackpackItems || itemEntity == null) return false;
        try {
            String typeName = itemEntity.getClass().getName();
            // The instance test is applied to the passed object itself, so it is true only when
            // that object is a BackpackItem subtype. Any Throwable yields false.
            return typeName.contains("sophisticatedbackpacks")
                    || (this.backpackItemClass != null && this.backpackItemClass.isInstance(itemEntity));
        } catch (Throwable ignored) { return false; }
    }
}
