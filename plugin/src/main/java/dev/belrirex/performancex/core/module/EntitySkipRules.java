/*
 * Decides whether an entity must be left alone by a removal pass, using boolean rules read from a
 * config section plus case-insensitive name regexes. readFrom loads the flags and recompiles the
 * patterns; shouldSkip and describeSkip then walk the same ordered list of rules, the first
 * answering yes or no and the second naming the first rule that fired, or null. Plain entity
 * checks (validity, name, taming, leash, vehicle, passengers, age) run first, then checks
 * delegated to optional integrations fetched by key from the plugin's integration manager, then
 * the local name patterns, and last the name matching of a module registered as "mob-clear". The
 * flags and pattern list are instance state read by every check, so a readFrom call changes the
 * outcome of all later checks.
 */
package dev.belrirex.performancex.core.module;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.modules.mobclear.MobClearModule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Tameable;

/**
 * Determines whether a particular entity should be skipped by a module's
 * per-tick processing loop.
 */
public class EntitySkipRules {

    /**
     * Used for the logger in readFrom and, on every check, for the integration manager and module
     * manager; no integration or module is cached in this class, each is fetched again per call.
     */
    private final PerformanceXPlugin plugin;

    /**
     * The named rule comes right after the validity test, so while this is true any entity with a
     * non-empty custom name is skipped at once and the name-pattern rules at the end of both
     * methods are never reached for it; those patterns only add anything when this flag is false.
     */
    private boolean skipNamed               = true;
    private boolean skipTamed               = true;
    private boolean skipLeashed             = true;
    private boolean skipInVehicle           = true;
    private boolean skipWithPassenger       = true;
    private boolean skipPersistent          = true;
    /**
     * Off by default; when on, only entities that are Animals are tested, through isAdult, so any
     * other entity never fires this rule.
     */
    private boolean skipBabies              = false;
    private boolean skipSafariNetCaptured    = true;
    /**
     * One flag gates four location rules in both check methods: Lands, GriefPrevention, Towny and
     * BentoBox, each of which also needs its integration to report the mob_clear module as
     * enabled.
     */
    private boolean skipInsideLandsClaim     = true;
    // ArmorStandTools: skip protected armor stands
    private boolean skipArmorStandToolsProtected = true;
    /**
     * When on, the decision is left to the MythicMobs integration's own shouldSkip, and only if
     * that integration reports mob_clear enabled.
     */
    private boolean skipMythicMobs           = true;
    private boolean skipCitizensNpcs         = true;
    private boolean skipShopKeepers          = true;
    /**
     * Residence, SuperiorSkyblock2, ProtectionStones and ASkyBlock rules test only the entity's
     * location; none of them asks the integration whether mob_clear is enabled.
     */
    private boolean skipInsideResidence      = true;
    // SuperiorSkyblock2
    private boolean skipInsideSuperiorSkyblock = true;
    // ProtectionStones
    private boolean skipInsideProtectionStones = true;
    private boolean skipInsideASkyBlock = true;
    // LevelledMobs — skip mobs at or above a configurable level
    private boolean skipLevelledMobs         = false;
    /**
     * Inclusive lower bound used only while skipLevelledMobs is true: with the default 5, a
     * reported level of 5 or 7 skips the entity and a level of 4 does not.
     */
    private int     skipLevelledMobsMinLevel = 5;
    // UltimateStacker — skip stacked mobs
    private boolean skipUltimateStacked = true;
    // Skip HolographicDisplays/DecentHolograms ArmorStand hologram entities
    private boolean skipHologramEntities = true;

    // GriefDefender, PlotSquared, Factions
    private boolean skipInsideGriefDefenderClaim   = true;
    /**
     * Like the other integration flags below it, this only allows the rule; the integration must
     * also report mob_clear enabled and its own skip setting on, so both this flag and the
     * integration side have to agree.
     */
    private boolean skipInsidePlotSquaredPlot       = true;
    private boolean skipInsideFactionsTerritory     = false; // off by default

    // EliteMobs: skip boss/elite mobs from clearance
    private boolean skipEliteMobs = true;
    // GSit: skip seat/chair armour stands from mob-clear
    private boolean skipGSitSeatEntities = true;
    // BetonQuest: skip quest NPC entities
    private boolean skipBetonQuestEntities = true;
    // QuickShop: skip shop display item entities
    private boolean skipQuickShopEntities = true;
    // ModelEngine: skip animated character model entities
    private boolean skipModelEngine = true;
    // Eco: skip eco mob entities
    private boolean skipEcoMobs = true;
    // Graves: skip grave gravestone entities
    private boolean skipGravesEntities = true;
    // LibsDisguises: skip disguised entities
    private boolean skipLibsDisguised = true;
    // CrazyCrates: skip crate display entities
    private boolean skipCrazyCrates = true;
    // CustomFishing: skip hook/bobber entities
    private boolean skipCustomFishing = true;
    // Nexo: skip furniture ArmorStand entities
    private boolean skipNexoFurniture = true;
    // Oraxen: skip furniture ArmorStand entities
    private boolean skipOraxenFurniture = true;
    // IridiumSkyblock: skip mobs on island
    private boolean skipInsideIridiumSkyblock = true;
    // FabledSkyBlock: skip mobs on island
    private boolean skipInsideFabledSkyBlock = true;

    /** Compiled name regex patterns — entities whose custom name matches are skipped. */
    private final List<Pattern> namePatterns = new ArrayList<>();

    /**
     * Until readFrom is called every flag keeps the default declared above and the pattern list is
     * empty, so only the module-level name matching can act on names.
     */
    public EntitySkipRules(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads the flags and name patterns from the given {@code skip:} section.
     * Missing keys keep their current value.
     */
    public void readFrom(ConfigurationSection cfg) {
        // A null section returns at once, leaving every flag and the current pattern list as they
        // were, whereas a non-null section that lacks name_patterns empties the list.
        if (cfg == null) return;
        // Each flag passes its current value as the default, so a key absent from the section
        // keeps the value from the previous readFrom, or the declared default on the first call;
        // removing a key on reload does not reset it.
        skipNamed         = cfg.getBoolean("named",               skipNamed);
        skipTamed         = cfg.getBoolean("tamed",               skipTamed);
        skipLeashed       = cfg.getBoolean("leashed",             skipLeashed);
        skipInVehicle     = cfg.getBoolean("in_vehicle",          skipInVehicle);
        skipWithPassenger = cfg.getBoolean("with_passenger",      skipWithPassenger);
        skipPersistent    = cfg.getBoolean("persistent_flag",     skipPersistent);
        skipBabies        = cfg.getBoolean("babies",              skipBabies);
        skipSafariNetCaptured         = cfg.getBoolean("safari_net_captured",        skipSafariNetCaptured);
        skipInsideLandsClaim          = cfg.getBoolean("inside_lands_claim",         skipInsideLandsClaim);
        skipArmorStandToolsProtected  = cfg.getBoolean("armor_stand_tools_protected", skipArmorStandToolsProtected);
        skipMythicMobs                = cfg.getBoolean("mythicmobs",                  skipMythicMobs);
        skipCitizensNpcs              = cfg.getBoolean("citizens_npcs",                skipCitizensNpcs);
        skipShopKeepers               = cfg.getBoolean("shopkeepers",                  skipShopKeepers);
        skipInsideResidence           = cfg.getBoolean("inside_residence",             skipInsideResidence);
        skipInsideSuperiorSkyblock    = cfg.getBoolean("inside_superior_skyblock",     skipInsideSuperiorSkyblock);
        skipInsideProtectionStones    = cfg.getBoolean("inside_protection_stones",     skipInsideProtectionStones);
        skipInsideASkyBlock           = cfg.getBoolean("inside_askyblock",             skipInsideASkyBlock);
        skipLevelledMobs              = cfg.getBoolean("levelled_mobs",                skipLevelledMobs);
        // Read with getInt and the current threshold as default, so a missing key leaves the
        // previous minimum level in place.
        skipLevelledMobsMinLevel      = cfg.getInt("levelled_mobs_min_level",           skipLevelledMobsMinLevel);
        skipUltimateStacked           = cfg.getBoolean("ultimate_stacked",             skipUltimateStacked);
        skipHologramEntities          = cfg.getBoolean("hologram_entities",             skipHologramEntities);
        skipInsideGriefDefenderClaim  = cfg.getBoolean("inside_griefdefender_claim",   skipInsideGriefDefenderClaim);
        skipInsidePlotSquaredPlot     = cfg.getBoolean("inside_plotsquared_plot",       skipInsidePlotSquaredPlot);
        skipInsideFactionsTerritory   = cfg.getBoolean("inside_factions_territory",     skipInsideFactionsTerritory);
        skipEliteMobs                 = cfg.getBoolean("elitemobs",                     skipEliteMobs);
        skipGSitSeatEntities          = cfg.getBoolean("gsit_seat_entities",            skipGSitSeatEntities);
        skipBetonQuestEntities        = cfg.getBoolean("betonquest_entities",           skipBetonQuestEntities);
        skipQuickShopEntities         = cfg.getBoolean("quickshop_entities",            skipQuickShopEntities);
        skipModelEngine               = cfg.getBoolean("modelengine",                   skipModelEngine);
        skipEcoMobs                   = cfg.getBoolean("eco_mobs",                      skipEcoMobs);
        skipGravesEntities            = cfg.getBoolean("graves_entities",               skipGravesEntities);
        skipLibsDisguised             = cfg.getBoolean("libs_disguised",                skipLibsDisguised);
        skipCrazyCrates               = cfg.getBoolean("crazycrates",                   skipCrazyCrates);
        skipCustomFishing             = cfg.getBoolean("customfishing",                 skipCustomFishing);
        skipNexoFurniture             = cfg.getBoolean("nexo_furniture",                skipNexoFurniture);
        skipOraxenFurniture           = cfg.getBoolean("oraxen_furniture",              skipOraxenFurniture);
        skipInsideIridiumSkyblock     = cfg.getBoolean("inside_iridium_skyblock",       skipInsideIridiumSkyblock);
        skipInsideFabledSkyBlock      = cfg.getBoolean("inside_fabled_skyblock",        skipInsideFabledSkyBlock);
        // Cleared before refilling so patterns from an earlier readFrom do not accumulate; an
        // absent key yields an empty list from getStringList and therefore no patterns at all.
        namePatterns.clear();
        // Each entry is compiled case-insensitively and later tested with find, so it may match
        // anywhere in the name: the entry "boss" matches a custom name "Cave BOSS 2".
        for (String pat : cfg.getStringList("name_patterns")) {
            // A pattern that fails to compile is dropped on its own, and the remaining entries
            // still load. A warning is logged for the dropped entry.
            try { namePatterns.add(Pattern.compile(pat, Pattern.CASE_INSENSITIVE)); }
            catch (Exception ex) {
                // The raw entry and the compiler's message are logged so the bad line can be found
                // in the config; the loop then goes on with the next entry.
                plugin.getLogger().warning("Ignoring invalid name pattern '" + pat + "': " + ex.getMessage());
            }
        }
    }

    /**
     * Returns a short reason string if the entity should be skipped, null otherwise.
     * Mirrors {@link #shouldSkip(Entity)} but returns the rule that fired.
     */
    public String describeSkip(Entity e) {
        // A null or no longer valid entity is reported as "invalid"; shouldSkip treats the same
        // case as skipped, so a caller never processes it.
        if (e == null || !e.isValid()) return "invalid";
        // Caught as Throwable so a failing getCustomName only disables this rule; the reason
        // embeds the name, so a mob named Bob yields named "Bob".
        try { if (skipNamed && e.getCustomName() != null && !e.getCustomName().isEmpty()) return "named \"" + e.getCustomName() + "\""; }
        catch (Throwable ignored) {}
        // The pattern-matching instanceof binds t only when the entity is Tameable, so other
        // entities fall straight through to the next rule.
        if (skipTamed    && e instanceof Tameable t     && t.isTamed())  return "tamed";
        // Only LivingEntity exposes a leash state here; other entities never fire this rule.
        if (skipLeashed  && e instanceof LivingEntity l && l.isLeashed()) return "leashed";
        // Any Throwable from isInsideVehicle is swallowed, which counts as not in a vehicle and
        // moves on.
        try { if (skipInVehicle     && e.isInsideVehicle())           return "in vehicle"; }                     catch (Throwable ignored) {}
        // getPassengers is tried first; if the running server API lacks it, the NoSuchMethodError
        // branch falls back to the single-passenger getPassenger, and any other Throwable is
        // ignored so the rule simply does not fire.
        try { if (skipWithPassenger && !e.getPassengers().isEmpty())  return "has passenger"; }                 catch (NoSuchMethodError ex) { try { if (skipWithPassenger && e.getPassenger() != null) return "has passenger"; } catch (Throwable ignored) {} } catch (Throwable ignored) {}
        // Fully qualified Animals here; shouldSkip uses the imported name for the same test.
        if (skipBabies      && e instanceof org.bukkit.entity.Animals a && !a.isAdult())              return "baby";
        // Every integration rule below has this shape: its flag, a non-null integration manager,
        // then a lookup by key and class; a null lookup result leaves the rule inactive.
        // Exceptions thrown by integration calls are not caught and reach the caller.
        if (skipSafariNetCaptured && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.SafariNetIntegration sn =
                    plugin.integrationManager().as("safarinet", dev.belrirex.performancex.integrations.SafariNetIntegration.class);
            if (sn != null && sn.isCaptured(e)) return "SafariNet captured";
        }
        // All four of these location rules hang on skipInsideLandsClaim; they are tried in order
        // Lands, GriefPrevention, Towny, BentoBox and the first match decides the reason.
        if (skipInsideLandsClaim && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.LandsIntegration lands =
                    plugin.integrationManager().as("lands", dev.belrirex.performancex.integrations.LandsIntegration.class);
            // The && chain short-circuits, so isInsideClaim and the location lookup only run once
            // the integration is present and reports mob_clear enabled.
            if (lands != null && lands.isModuleEnabled("mob_clear") && lands.isInsideClaim(e.getLocation()))
                return "inside Lands claim";
            dev.belrirex.performancex.integrations.GriefPreventionIntegration gp =
                    plugin.integrationManager().as("griefprevention", dev.belrirex.performancex.integrations.GriefPreventionIntegration.class);
            if (gp != null && gp.isModuleEnabled("mob_clear") && gp.isInsideClaim(e.getLocation()))
                return "inside GriefPrevention claim";
            dev.belrirex.performancex.integrations.TownyIntegration towny =
                    plugin.integrationManager().as("towny", dev.belrirex.performancex.integrations.TownyIntegration.class);
            if (towny != null && towny.isModuleEnabled("mob_clear") && towny.isInsideClaim(e.getLocation()))
                return "inside Towny plot";
            // BentoBox answers with isOnIsland rather than a claim test, but follows the same
            // mob_clear gate as the three claim plugins above it.
            dev.belrirex.performancex.integrations.BentoBoxIntegration bb =
                    plugin.integrationManager().as("bentobox", dev.belrirex.performancex.integrations.BentoBoxIntegration.class);
            if (bb != null && bb.isModuleEnabled("mob_clear") && bb.isOnIsland(e.getLocation()))
                return "on BentoBox island";
        }
        // No mob_clear gate: presence of the integration and its isProtected answer are enough.
        if (skipArmorStandToolsProtected && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ArmorStandToolsIntegration ast =
                    plugin.integrationManager().as("armorstandtools",
                            dev.belrirex.performancex.integrations.ArmorStandToolsIntegration.class);
            if (ast != null && ast.isProtected(e)) return "ArmorStandTools protected";
        }
        // The MythicMobs test is delegated entirely to the integration's shouldSkip once mob_clear
        // is reported enabled.
        if (skipMythicMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.MythicMobsIntegration mm =
                    plugin.integrationManager().as("mythicmobs",
                            dev.belrirex.performancex.integrations.MythicMobsIntegration.class);
            if (mm != null && mm.isModuleEnabled("mob_clear") && mm.shouldSkip(e))
                return "MythicMobs entity";
        }
        // Citizens and ShopKeepers rules have no mob_clear gate; the integration's NPC or
        // shopkeeper test alone decides.
        if (skipCitizensNpcs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.CitizensIntegration cit =
                    plugin.integrationManager().as("citizens",
                            dev.belrirex.performancex.integrations.CitizensIntegration.class);
            if (cit != null && cit.isNPC(e)) return "Citizens NPC";
        }
        if (skipShopKeepers && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ShopKeepersIntegration sk =
                    plugin.integrationManager().as("shopkeepers",
                            dev.belrirex.performancex.integrations.ShopKeepersIntegration.class);
            if (sk != null && sk.isShopkeeper(e)) return "ShopKeepers entity";
        }
        // Both hologram integrations share one flag; HolographicDisplays is asked first, so an
        // entity both report gets the HolographicDisplays reason.
        if (skipHologramEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.HolographicDisplaysIntegration hd =
                    plugin.integrationManager().as("holographicdisplays",
                            dev.belrirex.performancex.integrations.HolographicDisplaysIntegration.class);
            if (hd != null && hd.isHologram(e)) return "HolographicDisplays hologram";
            dev.belrirex.performancex.integrations.DecentHologramsIntegration dh =
                    plugin.integrationManager().as("decentholograms",
                            dev.belrirex.performancex.integrations.DecentHologramsIntegration.class);
            if (dh != null && dh.isHologram(e)) return "DecentHolograms hologram";
        }
        // Residence, SuperiorSkyblock2, ProtectionStones and ASkyBlock test only the location,
        // with no mob_clear or integration-side switch.
        if (skipInsideResidence && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ResidenceIntegration res =
                    plugin.integrationManager().as("residence",
                            dev.belrirex.performancex.integrations.ResidenceIntegration.class);
            if (res != null && res.isInsideClaim(e.getLocation()))
                return "inside Residence claim";
        }
        if (skipInsideSuperiorSkyblock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.SuperiorSkyblock2Integration ss2 =
                    plugin.integrationManager().as("superiorskyblock2",
                            dev.belrirex.performancex.integrations.SuperiorSkyblock2Integration.class);
            if (ss2 != null && ss2.isOnIsland(e.getLocation()))
                return "inside SuperiorSkyblock2 island";
        }
        if (skipInsideProtectionStones && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ProtectionStonesIntegration ps =
                    plugin.integrationManager().as("protectionstones",
                            dev.belrirex.performancex.integrations.ProtectionStonesIntegration.class);
            if (ps != null && ps.isInsideClaim(e.getLocation()))
                return "inside ProtectionStones region";
        }

        if (skipInsideASkyBlock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ASkyBlockIntegration asb =
                    plugin.integrationManager().as("askyblock",
                            dev.belrirex.performancex.integrations.ASkyBlockIntegration.class);
            if (asb != null && asb.isOnIsland(e.getLocation()))
                return "inside ASkyBlock island";
        }
        // Off unless enabled in config; compares the integration's level with the inclusive
        // minimum, e.g. minimum 5 and level 7 gives "LevelledMobs level 7".
        if (skipLevelledMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.LevelledMobsIntegration lm =
                    plugin.integrationManager().as("levelledmobs",
                            dev.belrirex.performancex.integrations.LevelledMobsIntegration.class);
            if (lm != null && lm.getLevel(e) >= skipLevelledMobsMinLevel)
                return "LevelledMobs level " + lm.getLevel(e);
        }
        // Presence plus isStacked decide; there is no mob_clear gate for stacked mobs.
        if (skipUltimateStacked && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.UltimateStackerIntegration us =
                    plugin.integrationManager().as("ultimatestacker",
                            dev.belrirex.performancex.integrations.UltimateStackerIntegration.class);
            if (us != null && us.isStacked(e)) return "UltimateStacker stack";
        }
        // Three conditions beyond the flag, in order: mob_clear enabled, the integration's own
        // skipMobClear switch, then the claim test on the entity's location.
        if (skipInsideGriefDefenderClaim && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.GriefDefenderIntegration gd =
                    plugin.integrationManager().as("griefdefender",
                            dev.belrirex.performancex.integrations.GriefDefenderIntegration.class);
            if (gd != null && gd.isModuleEnabled("mob_clear") && gd.skipMobClear()
                    && gd.isInsideClaim(e.getLocation()))
                return "inside GriefDefender claim";
        }
        if (skipInsidePlotSquaredPlot && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.PlotSquaredIntegration ps =
                    plugin.integrationManager().as("plotsquared",
                            dev.belrirex.performancex.integrations.PlotSquaredIntegration.class);
            if (ps != null && ps.isModuleEnabled("mob_clear") && ps.skipMobClear()
                    && ps.isOnPlot(e.getLocation()))
                return "on PlotSquared plot";
        }
        // Off by default, so Factions territory never protects an entity unless the config turns
        // it on.
        if (skipInsideFactionsTerritory && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.FactionsUUIDIntegration fu =
                    plugin.integrationManager().as("factionsuuid",
                            dev.belrirex.performancex.integrations.FactionsUUIDIntegration.class);
            if (fu != null && fu.isModuleEnabled("mob_clear") && fu.skipMobClear()
                    && fu.isInTerritory(e.getLocation()))
                return "inside Factions territory";
        }
        // EliteMobs through FabledSkyBlock all follow the three-step gate of mob_clear enabled, an
        // integration-side switch whose method name varies by integration, then the entity or
        // location test.
        if (skipEliteMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.EliteMobsIntegration em =
                    plugin.integrationManager().as("elitemobs",
                            dev.belrirex.performancex.integrations.EliteMobsIntegration.class);
            if (em != null && em.isModuleEnabled("mob_clear") && em.skipInMobClear()
                    && em.isEliteMob(e))
                return "EliteMobs entity";
        }
        if (skipGSitSeatEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.GSitIntegration gsit =
                    plugin.integrationManager().as("gsit",
                            dev.belrirex.performancex.integrations.GSitIntegration.class);
            if (gsit != null && gsit.isModuleEnabled("mob_clear") && gsit.skipInMobClear()
                    && gsit.isSeatEntity(e))
                return "GSit seat entity";
        }
        if (skipBetonQuestEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.BetonQuestIntegration bq =
                    plugin.integrationManager().as("betonquest",
                            dev.belrirex.performancex.integrations.BetonQuestIntegration.class);
            if (bq != null && bq.isModuleEnabled("mob_clear") && bq.skipInMobClear()
                    && bq.isBetonQuestEntity(e))
                return "BetonQuest entity";
        }
        if (skipQuickShopEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.QuickShopIntegration qs =
                    plugin.integrationManager().as("quickshop",
                            dev.belrirex.performancex.integrations.QuickShopIntegration.class);
            if (qs != null && qs.isModuleEnabled("mob_clear") && qs.skipInMobClear()
                    && qs.isShopEntity(e))
                return "QuickShop entity";
        }
        if (skipModelEngine && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ModelEngineIntegration me =
                    plugin.integrationManager().as("modelengine",
                            dev.belrirex.performancex.integrations.ModelEngineIntegration.class);
            if (me != null && me.isModuleEnabled("mob_clear") && me.skipInMobClear()
                    && me.isModelEntity(e))
                return "ModelEngine entity";
        }
        // Eco has no separate switch method; once mob_clear is enabled its shouldSkipMob alone
        // decides.
        if (skipEcoMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.EcoIntegration eco =
                    plugin.integrationManager().as("eco",
                            dev.belrirex.performancex.integrations.EcoIntegration.class);
            if (eco != null && eco.isModuleEnabled("mob_clear") && eco.shouldSkipMob(e))
                return "Eco entity";
        }
        if (skipGravesEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.GravesIntegration gr =
                    plugin.integrationManager().as("graves",
                            dev.belrirex.performancex.integrations.GravesIntegration.class);
            if (gr != null && gr.isModuleEnabled("mob_clear") && gr.skipInMobClear()
                    && gr.isGraveEntity(e))
                return "Graves entity";
        }
        // The LibsDisguises switch is specific to disguised entities, checked before isDisguised.
        if (skipLibsDisguised && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.LibsDisguisesIntegration ld =
                    plugin.integrationManager().as("libsdisguises",
                            dev.belrirex.performancex.integrations.LibsDisguisesIntegration.class);
            if (ld != null && ld.isModuleEnabled("mob_clear") && ld.skipDisguisedInMobClear()
                    && ld.isDisguised(e))
                return "LibsDisguises entity";
        }
        if (skipCrazyCrates && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.CrazyCratesIntegration cc =
                    plugin.integrationManager().as("crazycrates",
                            dev.belrirex.performancex.integrations.CrazyCratesIntegration.class);
            if (cc != null && cc.isModuleEnabled("mob_clear") && cc.skipInMobClear()
                    && cc.isCrateEntity(e))
                return "CrazyCrates entity";
        }
        if (skipCustomFishing && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.CustomFishingIntegration cf =
                    plugin.integrationManager().as("customfishing",
                            dev.belrirex.performancex.integrations.CustomFishingIntegration.class);
            if (cf != null && cf.isModuleEnabled("mob_clear") && cf.skipEntitiesInMobClear()
                    && cf.isFishingEntity(e))
                return "CustomFishing entity";
        }
        // Nexo and Oraxen use parallel furniture switches and tests; each is gated by its own
        // config flag.
        if (skipNexoFurniture && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.NexoIntegration nexo =
                    plugin.integrationManager().as("nexo",
                            dev.belrirex.performancex.integrations.NexoIntegration.class);
            if (nexo != null && nexo.isModuleEnabled("mob_clear") && nexo.skipFurnitureInMobClear()
                    && nexo.isFurnitureEntity(e))
                return "Nexo furniture";
        }
        if (skipOraxenFurniture && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.OraxenIntegration oraxen =
                    plugin.integrationManager().as("oraxen",
                            dev.belrirex.performancex.integrations.OraxenIntegration.class);
            if (oraxen != null && oraxen.isModuleEnabled("mob_clear") && oraxen.skipFurnitureInMobClear()
                    && oraxen.isFurnitureEntity(e))
                return "Oraxen furniture";
        }
        // Island rules for IridiumSkyblock and FabledSkyBlock use a switch about mob clearing on
        // islands before the location test.
        if (skipInsideIridiumSkyblock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.IridiumSkyblockIntegration ir =
                    plugin.integrationManager().as("iridiumskyblock",
                            dev.belrirex.performancex.integrations.IridiumSkyblockIntegration.class);
            if (ir != null && ir.isModuleEnabled("mob_clear") && ir.skipMobClearOnIsland()
                    && ir.isOnIsland(e.getLocation()))
                return "on IridiumSkyblock island";
        }
        if (skipInsideFabledSkyBlock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.FabledSkyBlockIntegration fsb =
                    plugin.integrationManager().as("fabledskyblock",
                            dev.belrirex.performancex.integrations.FabledSkyBlockIntegration.class);
            if (fsb != null && fsb.isModuleEnabled("mob_clear") && fsb.skipMobClearOnIsland()
                    && fsb.isOnIsland(e.getLocation()))
                return "on FabledSkyBlock island";
        }

        // Reached only when no earlier rule fired; since a named entity already returns above
        // while skipNamed is true, these patterns only matter when that flag is off. A failing
        // getCustomName is swallowed and the pattern check is skipped.
        try {
            String n = e.getCustomName();
            // An empty pattern list or a missing or empty name skips the loop entirely.
            if (n != null && !n.isEmpty() && !namePatterns.isEmpty()) {
                for (Pattern p : namePatterns) {
                    // The first matching pattern wins; the reason text does not say which pattern
                    // matched.
                    if (p.matcher(n).find()) return "name matches pattern";
                }
            }
        } catch (Throwable ignored) {}

        // Unlike the matching block in shouldSkip, this part is not inside a try, so an exception
        // from getCustomName or the module lookup leaves describeSkip by throwing.
        if (e.getCustomName() != null && !e.getCustomName().isEmpty()) {
            // Also consult MobClearModule's own name matching, if that module is registered.
            MobClearModule mcm = null;
            // The module is looked up under the key "mob-clear"; a null module manager or a
            // missing entry leaves the object null.
            Object mcmObj = plugin.moduleManager() != null
                    ? plugin.moduleManager().all().get("mob-clear") : null;
            // instanceof is false for null and for any other type, so mcm stays null and this rule
            // stays inactive in those cases.
            if (mcmObj instanceof MobClearModule) mcm = (MobClearModule) mcmObj;
            // Returns the same text as the local pattern rule, so the reason cannot tell which of
            // the two pattern sources matched.
            if (mcm != null && mcm.matchesNamePattern(e.getCustomName())) {
                return "name matches pattern";
            }
        }
        // No rule fired, so the entity may be processed.
        return null;
    }

    /** Returns true if the entity should NOT be removed by any per-tick processor. */
    public boolean shouldSkip(Entity e) {
        // Null or invalid entities count as skipped, matching the "invalid" reason in
        // describeSkip.
        if (e == null || !e.isValid()) return true;
        // The rules below run in the same order as in describeSkip, so the reason it reports is
        // the rule that made this method return true; a new rule has to be added to both methods
        // at the same position to keep them in step.
        try { if (skipNamed && e.getCustomName() != null && !e.getCustomName().isEmpty()) return true; }
        catch (Throwable ignored) {}
        // Same binding instanceof checks as describeSkip: non-Tameable or non-living entities fall
        // through to later rules.
        if (skipTamed    && e instanceof Tameable t && t.isTamed()) return true;
        if (skipLeashed  && e instanceof LivingEntity l && l.isLeashed()) return true;
        // Throwables from isInsideVehicle are swallowed, treating the entity as not in a vehicle.
        try { if (skipInVehicle     && e.isInsideVehicle()) return true; } catch (Throwable ignored) {}
        // Falls back to getPassenger only on NoSuchMethodError; any other Throwable means no
        // passenger.
        try { if (skipWithPassenger && !e.getPassengers().isEmpty()) return true; }
        catch (NoSuchMethodError nsme) {
            try { if (skipWithPassenger && e.getPassenger() != null) return true; } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
        // Only Animals are tested for age; other entities never fire this rule.
        if (skipBabies      && e instanceof Animals a && !a.isAdult()) return true;
        // Integration rules fetch their integration per call and return true on the first positive
        // answer; exceptions from integration calls are not caught here.
        if (skipSafariNetCaptured && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.SafariNetIntegration sn =
                    plugin.integrationManager().as("safarinet", dev.belrirex.performancex.integrations.SafariNetIntegration.class);
            if (sn != null && sn.isCaptured(e)) return true;
        }
        // Same four-way Lands, GriefPrevention, Towny, BentoBox group under one flag, each with
        // its mob_clear gate.
        if (skipInsideLandsClaim && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.LandsIntegration lands =
                    plugin.integrationManager().as("lands", dev.belrirex.performancex.integrations.LandsIntegration.class);
            if (lands != null && lands.isModuleEnabled("mob_clear") && lands.isInsideClaim(e.getLocation())) return true;
            dev.belrirex.performancex.integrations.GriefPreventionIntegration gp =
                    plugin.integrationManager().as("griefprevention", dev.belrirex.performancex.integrations.GriefPreventionIntegration.class);
            if (gp != null && gp.isModuleEnabled("mob_clear") && gp.isInsideClaim(e.getLocation())) return true;
            dev.belrirex.performancex.integrations.TownyIntegration towny =
                    plugin.integrationManager().as("towny", dev.belrirex.performancex.integrations.TownyIntegration.class);
            if (towny != null && towny.isModuleEnabled("mob_clear") && towny.isInsideClaim(e.getLocation())) return true;
            dev.belrirex.performancex.integrations.BentoBoxIntegration bb =
                    plugin.integrationManager().as("bentobox", dev.belrirex.performancex.integrations.BentoBoxIntegration.class);
            if (bb != null && bb.isModuleEnabled("mob_clear") && bb.isOnIsland(e.getLocation())) return true;
        }
        // ArmorStandTools, Citizens and ShopKeepers need only their integration's own test, with
        // no mob_clear gate.
        if (skipArmorStandToolsProtected && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ArmorStandToolsIntegration ast =
                    plugin.integrationManager().as("armorstandtools",
                            dev.belrirex.performancex.integrations.ArmorStandToolsIntegration.class);
            if (ast != null && ast.isProtected(e)) return true;
        }
        if (skipMythicMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.MythicMobsIntegration mm =
                    plugin.integrationManager().as("mythicmobs", dev.belrirex.performancex.integrations.MythicMobsIntegration.class);
            if (mm != null && mm.isModuleEnabled("mob_clear") && mm.shouldSkip(e)) return true;
        }
        if (skipCitizensNpcs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.CitizensIntegration cit =
                    plugin.integrationManager().as("citizens", dev.belrirex.performancex.integrations.CitizensIntegration.class);
            if (cit != null && cit.isNPC(e)) return true;
        }
        if (skipShopKeepers && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ShopKeepersIntegration sk =
                    plugin.integrationManager().as("shopkeepers", dev.belrirex.performancex.integrations.ShopKeepersIntegration.class);
            if (sk != null && sk.isShopkeeper(e)) return true;
        }
        // Either hologram integration reporting the entity is enough to skip it.
        if (skipHologramEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.HolographicDisplaysIntegration hd =
                    plugin.integrationManager().as("holographicdisplays",
                            dev.belrirex.performancex.integrations.HolographicDisplaysIntegration.class);
            if (hd != null && hd.isHologram(e)) return true;
            dev.belrirex.performancex.integrations.DecentHologramsIntegration dh =
                    plugin.integrationManager().as("decentholograms",
                            dev.belrirex.performancex.integrations.DecentHologramsIntegration.class);
            if (dh != null && dh.isHologram(e)) return true;
        }
        // Residence, SuperiorSkyblock2, ProtectionStones and ASkyBlock decide purely on location.
        if (skipInsideResidence && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ResidenceIntegration res =
                    plugin.integrationManager().as("residence",
                            dev.belrirex.performancex.integrations.ResidenceIntegration.class);
            if (res != null && res.isInsideClaim(e.getLocation())) return true;
        }
        if (skipInsideSuperiorSkyblock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.SuperiorSkyblock2Integration ss2 =
                    plugin.integrationManager().as("superiorskyblock2",
                            dev.belrirex.performancex.integrations.SuperiorSkyblock2Integration.class);
            if (ss2 != null && ss2.isOnIsland(e.getLocation())) return true;
        }
        if (skipInsideProtectionStones && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ProtectionStonesIntegration ps =
                    plugin.integrationManager().as("protectionstones",
                            dev.belrirex.performancex.integrations.ProtectionStonesIntegration.class);
            if (ps != null && ps.isInsideClaim(e.getLocation())) return true;
        }

        if (skipInsideASkyBlock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ASkyBlockIntegration asb =
                    plugin.integrationManager().as("askyblock",
                            dev.belrirex.performancex.integrations.ASkyBlockIntegration.class);
            if (asb != null && asb.isOnIsland(e.getLocation())) return true;
        }
        // Inclusive threshold: with minimum 5, level 5 returns true and level 4 falls through.
        if (skipLevelledMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.LevelledMobsIntegration lm =
                    plugin.integrationManager().as("levelledmobs",
                            dev.belrirex.performancex.integrations.LevelledMobsIntegration.class);
            if (lm != null && lm.getLevel(e) >= skipLevelledMobsMinLevel) return true;
        }
        if (skipUltimateStacked && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.UltimateStackerIntegration us =
                    plugin.integrationManager().as("ultimatestacker",
                            dev.belrirex.performancex.integrations.UltimateStackerIntegration.class);
            if (us != null && us.isStacked(e)) return true;
        }
        // GriefDefender, PlotSquared and Factions each need mob_clear enabled and their own
        // skipMobClear switch before the location is tested.
        if (skipInsideGriefDefenderClaim && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.GriefDefenderIntegration gd =
                    plugin.integrationManager().as("griefdefender",
                            dev.belrirex.performancex.integrations.GriefDefenderIntegration.class);
            if (gd != null && gd.isModuleEnabled("mob_clear") && gd.skipMobClear()
                    && gd.isInsideClaim(e.getLocation())) return true;
        }
        if (skipInsidePlotSquaredPlot && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.PlotSquaredIntegration ps =
                    plugin.integrationManager().as("plotsquared",
                            dev.belrirex.performancex.integrations.PlotSquaredIntegration.class);
            if (ps != null && ps.isModuleEnabled("mob_clear") && ps.skipMobClear()
                    && ps.isOnPlot(e.getLocation())) return true;
        }
        if (skipInsideFactionsTerritory && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.FactionsUUIDIntegration fu =
                    plugin.integrationManager().as("factionsuuid",
                            dev.belrirex.performancex.integrations.FactionsUUIDIntegration.class);
            if (fu != null && fu.isModuleEnabled("mob_clear") && fu.skipMobClear()
                    && fu.isInTerritory(e.getLocation())) return true;
        }
        // From here to FabledSkyBlock every rule uses the gate of mob_clear enabled, an
        // integration-specific switch, then the entity or location test; Eco alone omits the
        // switch.
        if (skipEliteMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.EliteMobsIntegration em =
                    plugin.integrationManager().as("elitemobs",
                            dev.belrirex.performancex.integrations.EliteMobsIntegration.class);
            if (em != null && em.isModuleEnabled("mob_clear") && em.skipInMobClear()
                    && em.isEliteMob(e)) return true;
        }
        if (skipGSitSeatEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.GSitIntegration gsit =
                    plugin.integrationManager().as("gsit",
                            dev.belrirex.performancex.integrations.GSitIntegration.class);
            if (gsit != null && gsit.isModuleEnabled("mob_clear") && gsit.skipInMobClear()
                    && gsit.isSeatEntity(e)) return true;
        }
        if (skipBetonQuestEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.BetonQuestIntegration bq =
                    plugin.integrationManager().as("betonquest",
                            dev.belrirex.performancex.integrations.BetonQuestIntegration.class);
            if (bq != null && bq.isModuleEnabled("mob_clear") && bq.skipInMobClear()
                    && bq.isBetonQuestEntity(e)) return true;
        }
        if (skipQuickShopEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.QuickShopIntegration qs =
                    plugin.integrationManager().as("quickshop",
                            dev.belrirex.performancex.integrations.QuickShopIntegration.class);
            if (qs != null && qs.isModuleEnabled("mob_clear") && qs.skipInMobClear()
                    && qs.isShopEntity(e)) return true;
        }
        if (skipModelEngine && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.ModelEngineIntegration me =
                    plugin.integrationManager().as("modelengine",
                            dev.belrirex.performancex.integrations.ModelEngineIntegration.class);
            if (me != null && me.isModuleEnabled("mob_clear") && me.skipInMobClear()
                    && me.isModelEntity(e)) return true;
        }
        // Eco's shouldSkipMob is the only test after the mob_clear gate.
        if (skipEcoMobs && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.EcoIntegration eco =
                    plugin.integrationManager().as("eco",
                            dev.belrirex.performancex.integrations.EcoIntegration.class);
            if (eco != null && eco.isModuleEnabled("mob_clear") && eco.shouldSkipMob(e)) return true;
        }
        if (skipGravesEntities && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.GravesIntegration gr =
                    plugin.integrationManager().as("graves",
                            dev.belrirex.performancex.integrations.GravesIntegration.class);
            if (gr != null && gr.isModuleEnabled("mob_clear") && gr.skipInMobClear()
                    && gr.isGraveEntity(e)) return true;
        }
        if (skipLibsDisguised && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.LibsDisguisesIntegration ld =
                    plugin.integrationManager().as("libsdisguises",
                            dev.belrirex.performancex.integrations.LibsDisguisesIntegration.class);
            if (ld != null && ld.isModuleEnabled("mob_clear") && ld.skipDisguisedInMobClear()
                    && ld.isDisguised(e)) return true;
        }
        if (skipCrazyCrates && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.CrazyCratesIntegration cc =
                    plugin.integrationManager().as("crazycrates",
                            dev.belrirex.performancex.integrations.CrazyCratesIntegration.class);
            if (cc != null && cc.isModuleEnabled("mob_clear") && cc.skipInMobClear()
                    && cc.isCrateEntity(e)) return true;
        }
        if (skipCustomFishing && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.CustomFishingIntegration cf =
                    plugin.integrationManager().as("customfishing",
                            dev.belrirex.performancex.integrations.CustomFishingIntegration.class);
            if (cf != null && cf.isModuleEnabled("mob_clear") && cf.skipEntitiesInMobClear()
                    && cf.isFishingEntity(e)) return true;
        }
        if (skipNexoFurniture && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.NexoIntegration nexo =
                    plugin.integrationManager().as("nexo",
                            dev.belrirex.performancex.integrations.NexoIntegration.class);
            if (nexo != null && nexo.isModuleEnabled("mob_clear") && nexo.skipFurnitureInMobClear()
                    && nexo.isFurnitureEntity(e)) return true;
        }
        if (skipOraxenFurniture && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.OraxenIntegration oraxen =
                    plugin.integrationManager().as("oraxen",
                            dev.belrirex.performancex.integrations.OraxenIntegration.class);
            if (oraxen != null && oraxen.isModuleEnabled("mob_clear") && oraxen.skipFurnitureInMobClear()
                    && oraxen.isFurnitureEntity(e)) return true;
        }
        // Island rules only apply when the integration's own island switch is on as well as this
        // flag.
        if (skipInsideIridiumSkyblock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.IridiumSkyblockIntegration ir =
                    plugin.integrationManager().as("iridiumskyblock",
                            dev.belrirex.performancex.integrations.IridiumSkyblockIntegration.class);
            if (ir != null && ir.isModuleEnabled("mob_clear") && ir.skipMobClearOnIsland()
                    && ir.isOnIsland(e.getLocation())) return true;
        }
        if (skipInsideFabledSkyBlock && plugin.integrationManager() != null) {
            dev.belrirex.performancex.integrations.FabledSkyBlockIntegration fsb =
                    plugin.integrationManager().as("fabledskyblock",
                            dev.belrirex.performancex.integrations.FabledSkyBlockIntegration.class);
            if (fsb != null && fsb.isModuleEnabled("mob_clear") && fsb.skipMobClearOnIsland()
                    && fsb.isOnIsland(e.getLocation())) return true;
        }

        // Local config patterns, reached only when skipNamed did not already return for a named
        // entity; a Throwable from getCustomName skips them quietly.
        try {
            String n = e.getCustomName();
            if (n != null && !n.isEmpty() && !namePatterns.isEmpty()) {
                for (Pattern p : namePatterns) {
                    // find matches anywhere in the name and the patterns are case-insensitive, so
                    // "guard" matches "Town GUARD".
                    if (p.matcher(n).find()) return true;
                }
            }
        } catch (Throwable ignored) {}

        // The module lookup and its name match are wrapped so any failure ends in the final return
        // of false rather than propagating.
        try {
            String n = e.getCustomName();
            // Without a non-empty name no pattern rule can apply and all earlier rules have
            // declined, so the entity is not skipped.
            if (n == null || n.isEmpty()) return false;
            MobClearModule mcm = null;
            // Looked up under "mob-clear" on every call; a null manager or missing entry leaves
            // the object null.
            Object mcmObj = plugin.moduleManager() != null
                    ? plugin.moduleManager().all().get("mob-clear") : null;
            // instanceof rejects null and other types, leaving mcm null and this rule inactive.
            if (mcmObj instanceof MobClearModule) mcm = (MobClearModule) mcmObj;
            if (mcm != null && mcm.matchesNamePattern(n)) return true;
        } catch (Throwable ignored) {}
        // Every enabled rule declined, so the entity may be processed.
        return false;
    }
}
