/*
 * Tracks the Chocolate Quest Repour integration and whether quest dungeon entities should be
 * protected. tryEnable confirms that the mod class exists and then fills both flags from config.
 * disable resets both flags, and isLoaded and protectQuestDungeonEntities expose them to callers.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChocolateQuestRepourForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "chocolatequest";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Reads false before a successful tryEnable and after disable, so protection applies only
     * while the integration is enabled.
     */
    private boolean protectQuestDungeonEntities = false;

    public ChocolateQuestRepourForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "chocolatequest"; }

    /**
     * Both flags are read after the class lookup and default to true when the key is missing.
     * Without an integration section, the full "integrations.chocolatequest." keys are used.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.teamcqr.chocolatequest.repour.ChocolateQuestRepour");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.chocolatequest.enabled", true);
        protectQuestDungeonEntities = ic != null ? ic.getBoolean("protect_quest_dungeon_entities", true) : config.getBoolean("integrations.chocolatequest.protect_quest_dungeon_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Both flags are cleared together, so protection cannot outlive the loaded state.
        protectQuestDungeonEntities = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean protectQuestDungeonEntities() { return protectQuestDungeonEntities; }
}
