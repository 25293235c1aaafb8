/*
 * Holds mod integrations keyed by id in registration order and turns them on when the server
 * starts. The built-in set is registered lazily, on the first discoverAndEnable call that finds
 * the map empty. Each integration is skipped when its id is in the global disabled list or when
 * its own config says enabled is false; otherwise its config is attached, tryEnable runs, and the
 * integration is marked loaded. Any Throwable from this sequence leaves that integration unloaded
 * without stopping the loop. The has, as and countEnabled queries all go by the loaded flag, and
 * disableAll clears it while keeping the entries for a later run.
 */
package dev.belrirex.performancex.forge.legacy.integrations;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyAE2ForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyBotaniaForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyCCTweakedForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyCobblemonForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyCreateForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyDraconicEvolutionForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyEnderIOForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyFTBChunksForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyFTBQuestsForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyFTBTeamsForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyFarmersDelightForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyImmersiveEngineeringForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyIndustrialForegoingForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyIronChestsForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyJEIForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyJourneyMapForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyMekanismForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyRefinedStorageForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacySophisticatedBackpacksForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyStorageDrawersForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacySupplementariesForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyThermalExpansionForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyTinkersForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyWaystonesForgeIntegration;
import dev.belrirex.performancex.forge.legacy.integrations.mods.LegacyXaerosMapForgeIntegration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Discovers and enables every integration at server start.
 */
public final class LegacyForgeIntegrationManager {

    /**
     * A separate logger name keeps integration messages apart from the main mod log.
     */
    private static final Logger LOGGER = LogManager.getLogger("PerformanceX/Integrations");

    private final LegacyForgeConfig config;
    /**
     * LinkedHashMap keeps registration order, so integrations are enabled and logged in that
     * order; re-registering an id replaces the value but keeps its original position.
     */
    private final Map<String, AbstractLegacyForgeIntegration> integrations = new LinkedHashMap<>();

    public LegacyForgeIntegrationManager(LegacyForgeConfig config) {
        this.config = config;
    }

    /**
     * Every built-in receives the same root config that the manager itself reads.
     */
    private void registerBuiltins() {
        register(new LegacyCreateForgeIntegration(config));
        register(new LegacyAE2ForgeIntegration(config));
        register(new LegacyMekanismForgeIntegration(config));
        register(new LegacyBotaniaForgeIntegration(config));
        register(new LegacyTinkersForgeIntegration(config));
        register(new LegacyImmersiveEngineeringForgeIntegration(config));
        register(new LegacyDraconicEvolutionForgeIntegration(config));
        register(new LegacyRefinedStorageForgeIntegration(config));
        register(new LegacyStorageDrawersForgeIntegration(config));
        register(new LegacyFTBChunksForgeIntegration(config));
        register(new LegacyCCTweakedForgeIntegration(config));
        register(new LegacyThermalExpansionForgeIntegration(config));
        register(new LegacyEnderIOForgeIntegration(config));
        register(new LegacyJEIForgeIntegration(config));
        register(new LegacyIndustrialForegoingForgeIntegration(config));
        register(new LegacySophisticatedBackpacksForgeIntegration(config));
        register(new LegacyIronChestsForgeIntegration(config));
        register(new LegacyWaystonesForgeIntegration(config));
        register(new LegacyJourneyMapForgeIntegration(config));
        register(new LegacyXaerosMapForgeIntegration(config));
        register(new LegacyFTBTeamsForgeIntegration(config));
        register(new LegacyFTBQuestsForgeIntegration(config));
        register(new LegacyFarmersDelightForgeIntegration(config));
        register(new LegacySupplementariesForgeIntegration(config));
        register(new LegacyCobblemonForgeIntegration(config));
    }

    /**
     * Keyed by id(), so a later integration with the same id silently replaces the earlier one.
     */
    public void register(AbstractLegacyForgeIntegration integration) {
        integrations.put(integration.id(), integration);
    }

    /**
     * Registers the built-ins if nothing is registered yet, then tries to enable
     * every integration that is not disabled by config.
     */
    public void discoverAndEnable() {
        // The built-ins are added only when the map is empty. If a caller registers any
        // integration first, they are never added. On a second server start in the same session
        // the existing instances are reused and enabled again.
        if (integrations.isEmpty()) registerBuiltins();
        // Activation and skip messages are on by default; failures are never logged either way.
        boolean log = config.getBoolean("integrations.log_on_activate", true);
        // Ids are matched exactly with List.contains, so a listed id must equal id() character for
        // character.
        List<String> disabled = config.getStringList("integrations.disabled");
        for (AbstractLegacyForgeIntegration integration : integrations.values()) {
            if (disabled.contains(integration.id())) {
                if (log) LOGGER.info("Integration disabled by config: {}", integration.id());
                continue;
            }
            try {
                // initConfig must run before integrationConfig() is read; a null section means
                // there is no per-integration config, and the integration is treated as enabled.
                integration.initConfig(config);
                // Example: a section with enabled set to false skips tryEnable, so loaded stays
                // false and countEnabled does not count it.
                if (integration.integrationConfig() != null
                        && !integration.integrationConfig().getBoolean("enabled", true)) {
                    if (log) LOGGER.info("Integration disabled by its config: {}", integration.id());
                    continue;
                }
                // loaded is set only after tryEnable returns normally. Catching Throwable also
                // covers Errors such as NoClassDefFoundError, so a throw skips both the flag and
                // the activation log.
                integration.tryEnable();
                integration.loaded = true;
                if (log) LOGGER.info("Integration active: {} ({})", integration.id(), integration.modId());
            } catch (Throwable ignored) {
                // Integrations that fail to enable stay disabled
            }
        }
    }

    /**
     * Only the flag and the attached config are reset; the map keeps its entries, so
     * discoverAndEnable can enable them again without re-registering.
     */
    public void disableAll() {
        for (AbstractLegacyForgeIntegration i : integrations.values()) i.disable();
    }

    /**
     * Returns false both for an unknown id and for a registered integration that is not loaded.
     */
    public boolean has(String id) {
        AbstractLegacyForgeIntegration i = integrations.get(id);
        return i != null && i.isLoaded();
    }

    @SuppressWarnings("unchecked")
    public <T extends LegacyForgeIntegration> T as(String id, Class<T> type) {
        AbstractLegacyForgeIntegration i = integrations.get(id);
        if (type.isInstance(i) && i.isLoaded()) return (T) i;
        return null;
    }

    /**
     * Read-only view of the live map, so later registrations show through it; the main mod uses
     * its size as the total in the startup log.
     */
    public Map<String, AbstractLegacyForgeIntegration> all() {
        return Collections.unmodifiableMap(integrations);
    }

    /**
     * Counted fresh on every call from the current loaded flags, with no cached total.
     */
    public int countEnabled() {
        int n = 0;
        for (AbstractLegacyForgeIntegration i : integrations.values()) if (i.isLoaded()) n++;
        return n;
    }
}
