package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.item.ItemStack;

/**
 * Draconic Evolution integration.
 *
 * <p>Recognises Draconic Evolution items so they can be protected when dropped items are
 * cleaned up, and exposes a configurable extended despawn time via
 * {@link #extendedDespawnSeconds()}.</p>
 */
public final class DraconicEvolutionForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "draconicevolution";

    private final ForgeConfig config;
    private boolean protectItems = true;
    private boolean protectFromItemClear = true;
    private int extendedDespawnSeconds = 300;

    public DraconicEvolutionForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "draconicevolution";
    }

    @Override
    public void tryEnable() throws Throwable {
        // When integrationConfig() returns null, each setting falls back to its flat
        // integrations.draconicevolution.* key.
        ForgeConfig ic = integrationConfig();
        protectItems = ic != null
                ? ic.getBoolean("protect_items", true)
                : config.getBoolean("integrations.draconicevolution.protect_items", true);
        protectFromItemClear = ic != null
                ? ic.getBoolean("protect_from_item_clear", true)
                : config.getBoolean("integrations.draconicevolution.protect_from_item_clear", true);
        extendedDespawnSeconds = ic != null
                ? ic.getInt("extended_despawn_seconds", 300)
                : config.getInt("integrations.draconicevolution.extended_despawn_seconds", 300);

        // Settings are assigned first, so they keep their config values even if this lookup throws
        // because the class is absent.
        Class.forName("com.brandon3055.draconicevolution.DraconicEvolution");
    }

    @Override
    public void disable() {
        super.disable();
    }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    public boolean protectFromItemClear() {
        return protectFromItemClear;
    }

    /**
     * Returns true if the given stack belongs to Draconic Evolution or
     * its core library.
     */
    public boolean isDraconicItem(ItemStack stack) {
        // Disabled protection, a null stack and an empty stack all count as non-Draconic.
        if (!protectItems || stack == null || stack.isEmpty()) return false;
        try {
            // This matches on the item's class name prefix, so any subpackage of either namespace
            // qualifies. Any failure while reading the name yields false.
            String cls = stack.getItem().getClass().getName();
            return cls.startsWith("com.brandon3055.draconicevolution")
                    || cls.startsWith("com.brandon3055.brandonscore");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Configured extended despawn time in seconds. */
    public int extendedDespawnSeconds() {
        return extendedDespawnSeconds;
    }
}
