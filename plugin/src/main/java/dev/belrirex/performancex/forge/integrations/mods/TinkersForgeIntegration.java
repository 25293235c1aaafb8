/*
 * Decides which item stacks belong to Tinkers' Construct for protection. tryEnable reads three
 * settings and then probes TConstruct's main class, and isTinkersItem applies the protection flag
 * and a class-name prefix to each stack.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.item.ItemStack;

public final class TinkersForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "tconstruct";

    private final ForgeConfig config;
    private boolean protectTinkersItems = true;
    private boolean protectFromItemClear = true;
    private int extendedDespawnSeconds = 300;

    public TinkersForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "tconstruct"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Only protect_items falls back to a flat integrations.tconstruct key. The next two
        // settings take fixed defaults of true and 300 when there is no section.
        protectTinkersItems = ic != null ? ic.getBoolean("protect_items", true) : config.getBoolean("integrations.tconstruct.protect_items", true);
        protectFromItemClear = ic != null ? ic.getBoolean("protect_from_item_clear", true) : true;
        extendedDespawnSeconds = ic != null ? ic.getInt("extended_despawn_seconds", 300) : 300;
        // Runs after the settings are read, so they stay set even if the class is missing.
        Class.forName("slimeknights.tconstruct.TConstruct");
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }

    /** Returns true if item protection is enabled and this stack's item class comes from Tinkers' Construct. */
    public boolean isTinkersItem(ItemStack stack) {
        // Null or empty stacks never count.
        if (!protectTinkersItems || stack == null || stack.isEmpty()) return false;
        try {
            // Prefix test on the item class name: a class under slimeknights.tconstruct.tools
            // matches, and one in any other package does not.
            return stack.getItem().getClass().getName().startsWith("slimeknights.tconstruct");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
