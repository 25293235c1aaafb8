/*
 * Marks Sophisticated Backpacks item stacks so item clearing can skip them. tryEnable reads two
 * flags, confirms the mod is present and resolves its backpack item class. isBackpackItem tests a
 * stack's item against that class. disable clears the class, after which the test returns false.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.item.ItemStack;

public final class LegacySophisticatedBackpacksForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "sophisticatedbackpacks";

    private final LegacyForgeConfig config;
    private boolean protectBackpackItems = true;
    private boolean skipInItemClear = true;

    /**
     * Set only when both lookups in tryEnable succeed.
     */
    private Class<?> backpackItemClass;

    public LegacySophisticatedBackpacksForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "sophisticatedbackpacks";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        // protect_backpack_items falls back to the dotted top-level key. skip_in_item_clear is
        // true when no integration section exists.
        this.protectBackpackItems = ic != null
                ? ic.getBoolean("protect_backpack_items", true)
                : config.getBoolean("integrations.sophisticatedbackpacks.protect_backpack_items", true);
        this.skipInItemClear = ic != null
                ? ic.getBoolean("skip_in_item_clear", true)
                : true;

        // Presence check that aborts tryEnable with ClassNotFoundException when the mod is absent.
        Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks");

        this.backpackItemClass = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.item.BackpackItem");
    }

    @Override
    public void disable() {
        super.disable();
        this.backpackItemClass = null;
    }

    public boolean protectBackpackItems() {
        return protectBackpackItems;
    }

    /**
     * Exposed for callers; isBackpackItem reads only protectBackpackItems.
     */
    public boolean skipInItemClear() {
        return skipInItemClear;
    }

    public boolean isBackpackItem(ItemStack stack) {
        // Empty stacks are rejected before getItem is called, so an empty slot never counts as a
        // backpack.
        if (!protectBackpackItems || stack == null || stack.isEmpty() || backpackItemClass == null) {
            return false;
        }
        try {
            // Tests the stack's item rather than the stack, so any item extending the backpack
            // class matches regardless of count or data.
            return backpackItemClass.isInstance(stack.getItem());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
