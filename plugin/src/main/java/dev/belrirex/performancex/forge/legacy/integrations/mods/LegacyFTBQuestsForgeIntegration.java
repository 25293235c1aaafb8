/*
 * Tracks whether the FTB Quests mod is loaded and holds three protection flags for other code to
 * read. tryEnable reads the flags and then loads the mod's main class, keeping the result as a
 * presence marker. disable clears the marker.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

public final class LegacyFTBQuestsForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "ftbquests";

    private final LegacyForgeConfig config;
    private boolean protectQuestEntities = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInItemClear = true;
    private Class<?> questClass;

    public LegacyFTBQuestsForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "ftbquests"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        // Only this flag falls back to a global key under integrations.ftbquests when there is no
        // integration section. The two scope flags default to true.
        protectQuestEntities = integrationCfg != null
                ? integrationCfg.getBoolean("protect_quest_entities", true)
                : config.getBoolean("integrations.ftbquests.protect_quest_entities", true);
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInItemClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_item_clear", true) : true;
        // If this lookup throws, questClass keeps its earlier value, which is null before the
        // first success and after disable.
        questClass = Class.forName("dev.ftb.mods.ftbquests.FTBQuests"); // presence check
    }

    @Override
    public void disable() {
        super.disable();
        questClass = null;
    }

    public boolean protectQuestEntities() { return protectQuestEntities; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInItemClear() { return protectInItemClear; }

    /**
     * True only between a successful tryEnable and the next disable.
     */
    public boolean isQuestsPresent() { return questClass != null; }
}
