/*
 * Recognises items from the Draconic Evolution family so that item clearing can spare them or give
 * them a longer despawn time. tryEnable reads two flags and a seconds value, then confirms that
 * the mod's main class loads. isDraconicItem decides by the package of the item's class.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import net.minecraft.world.item.ItemStack;

public final class LegacyDraconicEvolutionForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "draconicevolution";

    private final LegacyForgeConfig config;
    private boolean protectItems = true;
    private boolean protectFromItemClear = true;
    /**
     * Defaults to 300 seconds, and tryEnable replaces it with the configured value as read. It is
     * only handed out through its getter.
     */
    private int extendedDespawnSeconds = 300;

    public LegacyDraconicEvolutionForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "draconicevolution"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        protectItems = integrationCfg != null
                ? integrationCfg.getBoolean("protect_items", true)
                : config.getBoolean("integrations.draconicevolution.protect_items", true);
        // Unlike the scope flags in the neighbouring integrations, both flags and the seconds
        // value here fall back to global keys under integrations.draconicevolution when there is
        // no integration section.
        protectFromItemClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_from_item_clear", true)
                : config.getBoolean("integrations.draconicevolution.protect_from_item_clear", true);
        extendedDespawnSeconds = integrationCfg != null
                ? integrationCfg.getInt("extended_despawn_seconds", 300)
                : config.getInt("integrations.draconicevolution.extended_despawn_seconds", 300);
        Class.forName("com.brandon3055.draconicevolution.DraconicEvolution"); // presence check
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }
    public int extendedDespawnSeconds() { return extendedDespawnSeconds; }

    public boolean isDraconicItem(ItemStack stack) {
        if (!protectItems || stack == null || stack.isEmpty()) return false;
        try {
            // Compares the runtime class name of the item, so an item class in a package starting
            // with com.brandon3055.brandonscore matches. Empty stacks are rejected before this
            // point.
            String cls = stack.getItem().getClass().getName();
            return cls.startsWith("com.brandon3055.draconicevolution")
                    || cls.startsWith("com.brandon3055.brandonscore");
        } catch (Throwable ignored) { return false; }
    }

}
