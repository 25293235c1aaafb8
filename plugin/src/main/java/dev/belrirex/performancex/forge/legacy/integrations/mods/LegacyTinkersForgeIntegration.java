/*
 * Reads Tinkers' Construct item protection settings and identifies its items by the package of
 * their Item class. tryEnable sets the flags and the despawn time, then loads the TConstruct main
 * class, so enabling fails without the mod. Only protect_items has a global fallback key;
 * protect_from_item_clear and extended_despawn_seconds keep their defaults when there is no
 * per-integration section.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.item.ItemStack;

public final class LegacyTinkersForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "tconstruct";

    private final LegacyForgeConfig config;

    private boolean protectTinkersItems = true;
    private boolean protectFromItemClear = true;
    private int extendedDespawnSeconds = 300;

    public LegacyTinkersForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "tconstruct";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.protectTinkersItems = ic != null ? ic.getBoolean("protect_items", true) : config.getBoolean("integrations.tconstruct.protect_items", true);
        this.protectFromItemClear = ic != null ? ic.getBoolean("protect_from_item_clear", true) : true;
        // Seconds, default 300; the value is passed through as read, with no range check.
        this.extendedDespawnSeconds = ic != null ? ic.getInt("extended_despawn_seconds", 300) : 300;
        Class.forName("slimeknights.tconstruct.TConstruct");
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }

    public boolean isTinkersItem(ItemStack stack) {
        if (!protectTinkersItems || stack == null || stack.isEmpty()) return false;
        try {
            // A null or empty stack already returned false; otherwise an item counts when its
            // class name starts with slimeknights.tconstruct, subpackages included.
            return stack.getItem().getClass().getName().startsWith("slimeknights.tconstruct");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
