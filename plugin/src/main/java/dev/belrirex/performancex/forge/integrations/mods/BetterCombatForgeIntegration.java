/*
 * Holds the Better Combat protection setting: tryEnable reads protect_combat_entities from config
 * and then looks for either of two possible main classes, and callers read the flag through
 * protectCombatEntities() and test entities with isCombatEntity.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/** Better Combat. */
public final class BetterCombatForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "bettercombat";

    private final ForgeConfig config;

    /** Protect Better Combat entities. */
    private boolean protectCombatEntities = false;

    public BetterCombatForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "bettercombat"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Set before the class probe, so the flag is stored even when tryEnable later throws.
        protectCombatEntities = ic != null ? ic.getBoolean("protect_combat_entities", false) : config.getBoolean("integrations.bettercombat.protect_combat_entities", false);
        try {
            Class.forName("net.bettercombat.BetterCombat");
        } catch (ClassNotFoundException e) {
            // This second class name is tried only after the first is not found; if it is missing
            // too, its ClassNotFoundException propagates out of tryEnable.
            Class.forName("com.bettercombat.BetterCombatMod");
        }
    }

    @Override public void disable() {
        super.disable();
    }

    public boolean protectCombatEntities() { return protectCombatEntities; }

    public boolean isCombatEntity(Entity entity) {
        // No combat entities are tracked, so nothing matches.
        return false;
    }
}
