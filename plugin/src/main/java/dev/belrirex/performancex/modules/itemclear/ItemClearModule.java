/*
 * Removes dropped item entities from worlds, either on demand through the registered clear
 * subcommand or on a timer built from a parsed schedule. readConfig loads the schedule, warning
 * offsets, type filter, bypass settings and excluded worlds, and scheduleNext then queues warning
 * broadcasts plus one pass; each pass queues the next from the time it finished. A pass walks the
 * items in a ClearScope and tallies them in a ClearSummary. It skips an item when the type filter,
 * a claim or island check, a nearby player with the bypass permission, or an integration rejects
 * it, and otherwise queues its removal on the entity's own thread. The item-despawn module
 * supplies the type matcher and is told of each removal, and the notifications module carries
 * warnings and results; both are looked up by id and may be absent.
 */
package dev.belrirex.performancex.modules.itemclear;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.ASkyBlockIntegration;
import dev.belrirex.performancex.integrations.AdvancedEnchantmentsIntegration;
import dev.belrirex.performancex.integrations.BentoBoxIntegration;
import dev.belrirex.performancex.integrations.ChestShopIntegration;
import dev.belrirex.performancex.integrations.CrazyCratesIntegration;
import dev.belrirex.performancex.integrations.CustomFishingIntegration;
import dev.belrirex.performancex.integrations.DropHeadsIntegration;
import dev.belrirex.performancex.integrations.EcoEnchantsIntegration;
import dev.belrirex.performancex.integrations.EcoIntegration;
import dev.belrirex.performancex.integrations.EliteMobsIntegration;
import dev.belrirex.performancex.integrations.ExcellentEnchantsIntegration;
import dev.belrirex.performancex.integrations.ExecutableItemsIntegration;
import dev.belrirex.performancex.integrations.FabledSkyBlockIntegration;
import dev.belrirex.performancex.integrations.GravesIntegration;
import dev.belrirex.performancex.integrations.GriefPreventionIntegration;
import dev.belrirex.performancex.integrations.HeadDatabaseIntegration;
import dev.belrirex.performancex.integrations.IridiumSkyblockIntegration;
import dev.belrirex.performancex.integrations.ItemsAdderIntegration;
import dev.belrirex.performancex.integrations.JobsRebornIntegration;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.integrations.MMOItemsIntegration;
import dev.belrirex.performancex.integrations.MythicCrucibleIntegration;
import dev.belrirex.performancex.integrations.NexoIntegration;
import dev.belrirex.performancex.integrations.OraxenIntegration;
import dev.belrirex.performancex.integrations.ProtectionStonesIntegration;
import dev.belrirex.performancex.integrations.QuickShopIntegration;
import dev.belrirex.performancex.integrations.ResidenceIntegration;
import dev.belrirex.performancex.integrations.SafariNetIntegration;
import dev.belrirex.performancex.integrations.Slimefun4Integration;
import dev.belrirex.performancex.integrations.SuperiorSkyblock2Integration;
import dev.belrirex.performancex.integrations.TownyIntegration;
import dev.belrirex.performancex.integrations.VaultIntegration;
import dev.belrirex.performancex.modules.itemclear.commands.ClearSubcommand;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemTypeKey;
import dev.belrirex.performancex.modules.itemdespawn.ItemTypeMatcher;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.notifications.NotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

/**
 * Manual + scheduled item clear. Wires Lands-claim respect, player-permission
 * bypass radius, per-type include/exclude filtering against ItemDespawn's
 * matcher, and broadcast warnings.
 */
public final class ItemClearModule extends AbstractModule {

    /**
     * Module id, also used as the key for this module's configuration section in readConfig.
     */
    public static final String ID = "item-clear";

    /**
     * Handles for every pending task, meaning each warning broadcast plus the pass itself, so
     * cancelScheduled can drop them all together on reload, disable or after a pass.
     */
    private final List<TaskHandle> scheduled = new ArrayList<TaskHandle>();
    /**
     * Wall-clock time in milliseconds when the last scheduled pass finished; 0 until the first
     * one, and the input from which the schedule computes the next run.
     */
    private final AtomicLong lastRunMs = new AtomicLong(0L);
    /**
     * Long.MAX_VALUE is the sentinel for "no pass pending", set whenever tasks are cancelled or
     * the schedule mode is NONE.
     */
    private final AtomicLong nextRunMs = new AtomicLong(Long.MAX_VALUE);

    /**
     * Replaced on each readConfig; scheduleNext reads its mode and next run time.
     */
    private ClearSchedule schedule = new ClearSchedule();
    private final TypeFilter filter = new TypeFilter();
    /**
     * Warning offsets in seconds, kept sorted largest first and holding only positive values, so
     * warnings are queued from the earliest to the latest before the pass.
     */
    private final List<Long> warningSecondsAhead = new ArrayList<Long>();
    private boolean respectLandsClaims = true;
    private int bypassRadiusBlocks = 8;
    /**
     * The value read here doubles as the fallback in readConfig, so after a reload with the key
     * removed the previously loaded permission stays in force.
     */
    private String bypassPermission = "performancex.bypass.itemclear";
    /**
     * Stored lowercased; run and runFiltered lowercase each world name before the lookup, so
     * matching ignores case.
     */
    private final Set<String> excludedWorlds = new HashSet<String>();

    /** Default radius for the clear-here subcommand when the player omits explicit input. */
    private int defaultHereRadius = 64;
    /** Tab-completion suggestions for radius arguments. */
    private final List<String> radiusSuggestions = new ArrayList<String>(
            java.util.Arrays.asList("32", "64", "128", "256"));

    public ItemClearModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Item Clear";
    }

    /** Epoch-millis of the next scheduled pass, or {@link Long#MAX_VALUE} when disabled. */
    public long nextRunMillis() {
        return nextRunMs.get();
    }

    /** Epoch-millis of the most recent executed pass, or 0 if none this session. */
    public long lastRunMillis() {
        return lastRunMs.get();
    }

    @Override
    protected void onEnable() throws Exception {
        // Config must be read before scheduling, because scheduleNext depends on the parsed
        // schedule and warning list.
        readConfig();
        registerSubcommand(new ClearSubcommand(this));
        scheduleNext();
    }

    @Override
    protected void onDisable() throws Exception {
        // Cancels pending warnings and the pass first, so no timer fires after the subcommand is
        // unregistered.
        cancelScheduled();
        // Unregistration failures are swallowed so that disabling always finishes once tasks are
        // cancelled.
        try {
            if (plugin.rootCommand() != null) {
                plugin.rootCommand().unregister("clear");
            }
        } catch (Throwable t) {
            // best-effort
        }
    }

    @Override
    public void reload() {
        // New settings are loaded first, then old tasks are cancelled and new ones queued from the
        // fresh schedule; lastRunMs is kept, so the next run still counts from the last real pass.
        readConfig();
        cancelScheduled();
        scheduleNext();
    }

    // ---- internals ----

    private void registerSubcommand(Subcommand sub) {
        // Without a root command the subcommand is silently not registered; scheduled passes still
        // run.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(sub);
        }
    }

    private void readConfig() {
        final FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // A missing schedule key parses from the empty string; scheduleNext treats a NONE mode as
        // "no automatic passes".
        schedule = ClearSchedule.parse(cfg.getString("schedule", ""));

        warningSecondsAhead.clear();
        // Each entry such as "5m" becomes seconds, and entries that parse to zero or less are
        // dropped, which covers unparseable text as well as negative values.
        for (final String w : cfg.getStringList("warnings")) {
            final long secs = parseDurationToSeconds(w);
            if (secs > 0L) {
                warningSecondsAhead.add(Long.valueOf(secs));
            }
        }
        // Descending order, e.g. ["30s", "5m", "1m"] becomes [300, 60, 30].
        Collections.sort(warningSecondsAhead, Collections.reverseOrder());

        filter.setInclude(cfg.getStringList("include"));
        filter.setExclude(cfg.getStringList("exclude"));

        respectLandsClaims = cfg.getBoolean("respect_lands_claims", true);
        // Read through the validator with 8 as its fallback for this key.
        bypassRadiusBlocks = v.positiveInt(
                "bypass_radius_blocks", cfg.getInt("bypass_radius_blocks", 8), 8);
        bypassPermission = cfg.getString("bypass_permission", bypassPermission);

        excludedWorlds.clear();
        for (final String s : cfg.getStringList("disabled_worlds")) {
            // Null entries are skipped, since toLowerCase would fail on them.
            if (s != null) excludedWorlds.add(s.toLowerCase());
        }

        // Clamped to at least 1, so a configured 0 or negative radius becomes 1.
        defaultHereRadius = Math.max(1, cfg.getInt("defaults.here_radius", 64));
        List<String> suggestions = cfg.getStringList("defaults.radius_suggestions");
        radiusSuggestions.clear();
        // Blank and null entries are dropped; if none survive, the block below restores the four
        // built-in suggestions.
        if (suggestions != null && !suggestions.isEmpty()) {
            for (String s : suggestions) {
                if (s != null && !s.isEmpty()) radiusSuggestions.add(s);
            }
        }
        if (radiusSuggestions.isEmpty()) {
            radiusSuggestions.addAll(
                    java.util.Arrays.asList("32", "64", "128", "256"));
        }
    }

    /**
     * Converts a short duration to seconds: "90s" gives 90, "5m" gives 300, "2h" gives 7200, and a
     * bare "45" gives 45. An unknown unit such as "3d" gives 0, and text that is not a number
     * before the unit, such as "m" alone or "xm", gives 0 through the caught
     * NumberFormatException.
     */
    private static long parseDurationToSeconds(String s) {
        if (s == null) return 0L;
        s = s.trim().toLowerCase();
        if (s.isEmpty()) return 0L;
        try {
            final char unit = s.charAt(s.length() - 1);
            // A trailing digit means the whole string is the number; otherwise the last character
            // is the unit and is cut off before parsing.
            final String num = Character.isDigit(unit) ? s : s.substring(0, s.length() - 1);
            final long n = Long.parseLong(num);
            switch (unit) {
                case 's': return n;
                case 'm': return n * 60L;
                case 'h': return n * 3600L;
                // Reached both for a unit-less number and for an unknown unit letter; only the
                // former keeps its value.
                default:  return Character.isDigit(unit) ? n : 0L;
            }
        } catch (NumberFormatException nfe) {
            return 0L;
        }
    }

    private void cancelScheduled() {
        for (final TaskHandle h : scheduled) {
            // Each cancel is isolated, so one failing handle does not stop the rest from being
            // cancelled.
            try { h.cancel(); } catch (Throwable ignored) { }
        }
        scheduled.clear();
        // Resets the sentinel, so nextRunMillis reports nothing pending until scheduleNext runs
        // again.
        nextRunMs.set(Long.MAX_VALUE);
    }

    /**
     * Queues the warnings and the pass for the next run time. The caller must cancel older handles
     * first, or duplicate tasks would pile up in the list.
     */
    private void scheduleNext() {
        if (schedule.mode() == ClearSchedule.Mode.NONE) {
            nextRunMs.set(Long.MAX_VALUE);
            return;
        }
        final long when = schedule.nextRunMillis(lastRunMs.get());
        nextRunMs.set(when);
        // A run time already in the past yields a zero delay, so the pass is queued right away.
        final long delayMs = Math.max(0L, when - System.currentTimeMillis());
        // Converts to server ticks at 50 ms each and waits at least one tick; for example a run
        // 300000 ms away becomes 6000 ticks.
        final long delayTicks = Math.max(1L, delayMs / 50L);

        // Warning broadcasts at each configured offset before the pass.
        final NotificationModule notifs = notifications();
        if (notifs != null) {
            for (final Long l : warningSecondsAhead) {
                final long ahead = l.longValue();
                final long aheadMs = ahead * 1000L;
                // Offsets at or beyond the remaining delay are skipped, since their moment has
                // already passed. With 300000 ms left, a 600 s warning is dropped and a 60 s
                // warning fires after (300000 - 60000) / 50 = 4800 ticks.
                if (aheadMs >= delayMs) continue;
                final long warnDelayTicks = Math.max(1L, (delayMs - aheadMs) / 50L);
                final long secsLeft = ahead;
                scheduled.add(plugin.scheduler().runLaterGlobal(warnDelayTicks, new Runnable() {
                    @Override public void run() {
                        final NotificationModule n = notifications();
                        if (n != null) {
                            // The time placeholder is the configured offset in readable form, e.g.
                            // 90 seconds shows as "1m30s".
                            n.notifyAll(NotificationType.CLEAR_WARNING, "item-clear.warning",
                                    NotificationModule.placeholders(
                                            "time", humanise(secsLeft)));
                        }
                    }
                }));
            }
        }

        // Added after the warnings; cancelScheduled removes it together with them.
        scheduled.add(plugin.scheduler().runLaterGlobal(delayTicks, new Runnable() {
            @Override public void run() {
                runScheduledPass();
            }
        }));
    }

    private void runScheduledPass() {
        try {
            // A scheduled pass always covers every world, with no invoking player.
            final ClearSummary s = run(ClearScope.all(), null);
            final NotificationModule notifs = notifications();
            if (notifs != null) {
                notifs.notifyAll(NotificationType.CLEAR_DONE, "item-clear.done",
                        NotificationModule.placeholders(
                                "removed", Integer.valueOf(s.removed),
                                "scanned", Integer.valueOf(s.scanned)));
            }
            // removed counts items queued for removal during this pass, not confirmed removals.
            plugin.getLogger().info("Item clear: removed "
                    + s.removed + " of " + s.scanned + " scanned items.");
            plugin.fireWebhook("item_clear",
                    "removed", String.valueOf(s.removed),
                    "scanned", String.valueOf(s.scanned));
        } catch (Throwable t) {
            plugin.getLogger().warning("Scheduled item clear failed: " + t);
        } finally {
            lastRunMs.set(System.currentTimeMillis());
            cancelScheduled();
            scheduleNext();
        }
    }

    // ---- public API ----

    public static final class ClearSummary {
        public int scanned;
        public int removed;
        public int skippedClaim;
        public int skippedBypass;
        public int skippedFilter;
    }

    /**
     * Perform a clear pass over the item entities of the worlds in scope.
     * Items are counted on the calling thread; each removal is scheduled on
     * the item's own entity thread.
     */
    public ClearSummary run(ClearScope scope, Player invoker) {
        final ClearSummary out = new ClearSummary();
        // Taken once per pass; when the item-despawn module is absent it is null and keys fall
        // back to the vanilla form below.
        final ItemTypeMatcher matcher = matcher();

        for (final World world : worldsForScope(scope)) {
            // Whole worlds listed under disabled_worlds are skipped before any of their entities
            // are looked at, so their items are not counted as scanned.
            if (excludedWorlds.contains(world.getName().toLowerCase())) continue;

            for (final org.bukkit.entity.Entity e : world.getEntities()) {
                if (!(e instanceof Item)) continue;
                final Item item = (Item) e;
                // Items outside the scope's area are not counted at all, unlike items rejected by
                // the checks below.
                if (!scope.accepts(item.getLocation())) continue;
                out.scanned++;

                final ItemTypeKey key = matcher == null ? ItemTypeKey.ofVanilla(item)
                        : matcher.resolve(item);
                // Checks run in a fixed order of type filter, claim, bypass player, then
                // integration protection; the first that rejects an item decides which counter
                // grows.
                if (!filter.test(key)) { out.skippedFilter++; continue; }

                if (respectLandsClaims && isInsideLandsClaim(item.getLocation())) {
                    out.skippedClaim++; continue;
                }
                // A radius of 0 or less turns the per-player distance scan off.
                if (bypassRadiusBlocks > 0 && playerWithBypassNearby(item.getLocation())) {
                    out.skippedBypass++; continue;
                }
                if (isProtectedItem(item)) { out.skippedFilter++; continue; }

                // Counted here on the calling thread, but the removal itself happens later on the
                // item's entity thread.
                out.removed++;
                plugin.scheduler().runAtEntity(item, new Runnable() {
                    @Override public void run() {
                        try {
                            // The item-despawn module is told before the entity goes away. The
                            // isValid check skips items that despawned or were picked up in the
                            // meantime, and any error is swallowed so one item cannot break the
                            // task.
                            final ItemDespawnModule m = despawnModule();
                            if (m != null) m.onItemRemoved(item);
                            if (item.isValid()) item.remove();
                        } catch (Throwable ignored) { }
                    }
                });
            }
        }
        return out;
    }

    /**
     * Type-filtered variant of {@link #run(ClearScope, Player)}: only items
     * whose {@code Material.name()} is in {@code materialFilter} (lowercased
     * names, e.g. "diamond_sword") are removed. {@code materialFilter == null}
     * degrades to a regular unfiltered clear.
     *
     * <p>The ItemDespawn TypeFilter is intentionally NOT consulted here: the
     * operator-supplied per-name list is the strictest contract, so an
     * {@code exclude: diamond_sword} config does not silently win over an
     * explicit request to clear {@code diamond_sword}.
     * Lands-claim and bypass-radius respects still apply.</p>
     */
    public ClearSummary runFiltered(ClearScope scope, Player invoker, Set<String> materialFilter) {
        // A null filter delegates wholly to run, including the configured type filter and
        // integration protection.
        if (materialFilter == null) return run(scope, invoker);
        final ClearSummary out = new ClearSummary();
        for (final World world : worldsForScope(scope)) {
            if (excludedWorlds.contains(world.getName().toLowerCase())) continue;
            for (final org.bukkit.entity.Entity e : world.getEntities()) {
                if (!(e instanceof Item)) continue;
                final Item item = (Item) e;
                if (!scope.accepts(item.getLocation())) continue;
                out.scanned++;

                // The material enum name is lowercased, so DIAMOND_SWORD matches "diamond_sword";
                // an empty filter set therefore removes nothing and counts every scanned item as
                // skippedFilter.
                final String matName = item.getItemStack().getType().name().toLowerCase();
                if (!materialFilter.contains(matName)) { out.skippedFilter++; continue; }

                // Only the claim and bypass checks follow; the integration protection checks used
                // by run are not called on this path.
                if (respectLandsClaims && isInsideLandsClaim(item.getLocation())) {
                    out.skippedClaim++; continue;
                }
                if (bypassRadiusBlocks > 0 && playerWithBypassNearby(item.getLocation())) {
                    out.skippedBypass++; continue;
                }

                out.removed++;
                // Same removal task as in run: notify item-despawn, then remove only if still
                // valid.
                plugin.scheduler().runAtEntity(item, new Runnable() {
                    @Override public void run() {
                        try {
                            final ItemDespawnModule m = despawnModule();
                            if (m != null) m.onItemRemoved(item);
                            if (item.isValid()) item.remove();
                        } catch (Throwable ignored) { }
                    }
                });
            }
        }
        return out;
    }

    private List<World> worldsForScope(ClearScope scope) {
        // A scope with a world set limits the pass to that world; otherwise a copy of the server's
        // world list is used.
        if (scope.world != null) return Collections.singletonList(scope.world);
        return new ArrayList<World>(Bukkit.getWorlds());
    }

    private boolean playerWithBypassNearby(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;
        // Compares squared distances to avoid a square root; with the default 8 blocks the limit
        // is 64. Only players in the item's own world are checked.
        final double r2 = (double) bypassRadiusBlocks * bypassRadiusBlocks;
        for (final Player p : loc.getWorld().getPlayers()) {
            if (!p.hasPermission(bypassPermission)) continue;
            if (p.getLocation().distanceSquared(loc) <= r2) return true;
        }
        return false;
    }

    private boolean isProtectedItem(Item item) {
        // Without an integration manager nothing is protected. Otherwise each integration is
        // looked up by key and skipped when the lookup yields null, and only gives protection when
        // its item_clear module flag is on.
        if (plugin.integrationManager() == null) return false;

        final Slimefun4Integration sf = plugin.integrationManager()
                .as("slimefun", Slimefun4Integration.class);
        // Most checks combine that flag, the integration's own protect setting and a test on the
        // item; the first match returns true and later integrations are not asked.
        if (sf != null && sf.isModuleEnabled("item_clear")
                && sf.protectFromItemClear() && sf.isSlimefunItem(item)) {
            return true;
        }

        final ExecutableItemsIntegration ei = plugin.integrationManager()
                .as("executableitems", ExecutableItemsIntegration.class);
        if (ei != null && ei.isModuleEnabled("item_clear")
                && ei.protectFromItemClear() && ei.isExecutableItem(item)) {
            return true;
        }

        final ItemsAdderIntegration ia = plugin.integrationManager()
                .as("itemsadder", ItemsAdderIntegration.class);
        if (ia != null && ia.isModuleEnabled("item_clear") && ia.isProtectedItem(item)) {
            return true;
        }

        final DropHeadsIntegration dh = plugin.integrationManager()
                .as("dropheads", DropHeadsIntegration.class);
        // This check protects any player head once the integration is enabled and its protect
        // setting is on, without asking the integration about the specific item.
        if (dh != null && dh.isModuleEnabled("item_clear")
                && dh.protectFromItemClear()
                && item.getItemStack() != null
                && isPlayerHead(item)) {
            return true;
        }

        // MMOItems
        final MMOItemsIntegration mmoItems = plugin.integrationManager()
                .as("mmoitems", MMOItemsIntegration.class);
        if (mmoItems != null && mmoItems.isModuleEnabled("item_clear")
                && mmoItems.protectFromItemClear() && mmoItems.isMMOItem(item)) {
            return true;
        }

        // Nexo
        final NexoIntegration nexo = plugin.integrationManager()
                .as("nexo", NexoIntegration.class);
        if (nexo != null && nexo.isModuleEnabled("item_clear")
                && nexo.protectFromItemClear() && nexo.isNexoItem(item)) {
            return true;
        }

        // Oraxen
        final OraxenIntegration oraxen = plugin.integrationManager()
                .as("oraxen", OraxenIntegration.class);
        if (oraxen != null && oraxen.isModuleEnabled("item_clear")
                && oraxen.protectFromItemClear() && oraxen.isOraxenItem(item)) {
            return true;
        }

        // AdvancedEnchantments
        final AdvancedEnchantmentsIntegration ae = plugin.integrationManager()
                .as("advancedenchantments", AdvancedEnchantmentsIntegration.class);
        if (ae != null && ae.isModuleEnabled("item_clear")
                && ae.protectFromItemClear() && ae.isAEItem(item)) {
            return true;
        }

        // Eco
        final EcoIntegration eco = plugin.integrationManager()
                .as("eco", EcoIntegration.class);
        if (eco != null && eco.isModuleEnabled("item_clear")
                && eco.skipEcoItemsInItemClear() && eco.isEcoItem(item)) {
            return true;
        }

        // Vault high-value
        final VaultIntegration vault = plugin.integrationManager()
                .as("vault", VaultIntegration.class);
        // Protection here rests on the stack's value as judged by the integration, with no
        // separate protect setting.
        if (vault != null && vault.isModuleEnabled("item_clear")
                && vault.isHighValue(item.getItemStack())) {
            return true;
        }

        // EliteMobs loot protection
        final EliteMobsIntegration em = plugin.integrationManager()
                .as("elitemobs", EliteMobsIntegration.class);
        if (em != null && em.isModuleEnabled("item_clear")
                && em.protectLoot() && em.isEliteLoot(item)) {
            return true;
        }

        // JobsReborn
        final JobsRebornIntegration jobs = plugin.integrationManager()
                .as("jobsreborn", JobsRebornIntegration.class);
        // This and the following location-based checks ask about the item's position rather than
        // the item itself.
        if (jobs != null && jobs.isModuleEnabled("item_clear")
                && jobs.shouldProtectItemNear(item.getLocation())) {
            return true;
        }

        // HuskHomes
        final dev.belrirex.performancex.integrations.HuskHomesIntegration hh =
                plugin.integrationManager().as("huskhomes",
                        dev.belrirex.performancex.integrations.HuskHomesIntegration.class);
        if (hh != null && hh.isModuleEnabled("item_clear") && hh.isNearAnyHome(item.getLocation())) {
            return true;
        }

        // ChestShop
        final ChestShopIntegration cs = plugin.integrationManager()
                .as("chestshop", ChestShopIntegration.class);
        if (cs != null && cs.isModuleEnabled("item_clear")
                && cs.shouldProtectItemNear(item.getLocation())) {
            return true;
        }

        // Graves
        final GravesIntegration gr = plugin.integrationManager()
                .as("graves", GravesIntegration.class);
        if (gr != null && gr.isModuleEnabled("item_clear")
                && gr.shouldProtectItem(item.getLocation())) {
            return true;
        }

        // CrazyCrates
        final CrazyCratesIntegration cc = plugin.integrationManager()
                .as("crazycrates", CrazyCratesIntegration.class);
        if (cc != null && cc.isModuleEnabled("item_clear")
                && cc.shouldProtectItemNear(item.getLocation())) {
            return true;
        }

        // CustomFishing
        final CustomFishingIntegration cf = plugin.integrationManager()
                .as("customfishing", CustomFishingIntegration.class);
        if (cf != null && cf.isModuleEnabled("item_clear")
                && cf.protectFromItemClear() && cf.isCustomFishItem(item)) {
            return true;
        }

        // SafariNet
        final SafariNetIntegration sn = plugin.integrationManager()
                .as("safarinet", SafariNetIntegration.class);
        if (sn != null && sn.isModuleEnabled("item_clear")
                && sn.protectEggsFromClear() && sn.isSafariNetEgg(item)) {
            return true;
        }

        // QuickShop
        final QuickShopIntegration qs = plugin.integrationManager()
                .as("quickshop", QuickShopIntegration.class);
        if (qs != null && qs.isModuleEnabled("item_clear")
                && qs.shouldProtectItemNear(item.getLocation())) {
            return true;
        }

        // IridiumSkyblock
        final IridiumSkyblockIntegration iridium = plugin.integrationManager()
                .as("iridiumskyblock", IridiumSkyblockIntegration.class);
        // The same island integration is consulted again in isInsideLandsClaim without the skip
        // setting, so when claims are respected an item on an island is already counted as
        // skippedClaim before this point.
        if (iridium != null && iridium.isModuleEnabled("item_clear")
                && iridium.skipItemClearOnIsland() && iridium.isOnIsland(item.getLocation())) {
            return true;
        }

        // ExcellentEnchants
        final ExcellentEnchantsIntegration ee = plugin.integrationManager()
                .as("excellentenchants", ExcellentEnchantsIntegration.class);
        if (ee != null && ee.isModuleEnabled("item_clear")
                && ee.protectFromItemClear() && ee.hasCustomEnchants(item)) {
            return true;
        }

        // FabledSkyBlock
        final FabledSkyBlockIntegration fsb = plugin.integrationManager()
                .as("fabledskyblock", FabledSkyBlockIntegration.class);
        if (fsb != null && fsb.isModuleEnabled("item_clear")
                && fsb.skipItemClearOnIsland() && fsb.isOnIsland(item.getLocation())) {
            return true;
        }

        // HeadDatabase
        final HeadDatabaseIntegration hd = plugin.integrationManager()
                .as("headdatabase", HeadDatabaseIntegration.class);
        if (hd != null && hd.isModuleEnabled("item_clear")
                && hd.protectFromItemClear() && hd.isCustomHead(item)) {
            return true;
        }

        // EcoEnchants
        final EcoEnchantsIntegration ecoEnch = plugin.integrationManager()
                .as("ecoenchants", EcoEnchantsIntegration.class);
        if (ecoEnch != null && ecoEnch.isModuleEnabled("item_clear")
                && ecoEnch.protectFromItemClear() && ecoEnch.hasCustomEnchants(item)) {
            return true;
        }

        // MythicCrucible
        final MythicCrucibleIntegration mc = plugin.integrationManager()
                .as("mythiccrucible", MythicCrucibleIntegration.class);
        if (mc != null && mc.isModuleEnabled("item_clear")
                && mc.protectFromItemClear() && mc.isCrucibleItem(item)) {
            return true;
        }

        return false;
    }

    private static boolean isPlayerHead(Item item) {
        // Matches either of two material names for heads, so the check works whichever name the
        // server's material enum uses.
        if (item == null || item.getItemStack() == null) return false;
        final String n = item.getItemStack().getType().name();
        return n.equals("PLAYER_HEAD") || n.equals("SKULL_ITEM");
    }

    /**
     * Despite the name, asks a chain of claim and island integrations in turn and returns true on
     * the first that reports the location as claimed; each must have its item_clear module flag
     * on.
     */
    private boolean isInsideLandsClaim(Location loc) {
        // Repeats the respectLandsClaims test made by the callers, so the method is also correct
        // when called on its own.
        if (!respectLandsClaims || plugin.integrationManager() == null) return false;

        final LandsIntegration lands = plugin.integrationManager()
                .as("lands", LandsIntegration.class);
        if (lands != null && lands.isModuleEnabled("item_clear") && lands.isInsideClaim(loc)) return true;

        final GriefPreventionIntegration gp = plugin.integrationManager()
                .as("griefprevention", GriefPreventionIntegration.class);
        if (gp != null && gp.isModuleEnabled("item_clear") && gp.isInsideClaim(loc)) return true;

        final TownyIntegration towny = plugin.integrationManager()
                .as("towny", TownyIntegration.class);
        if (towny != null && towny.isModuleEnabled("item_clear") && towny.isInsideClaim(loc)) return true;

        final BentoBoxIntegration bentoBox = plugin.integrationManager()
                .as("bentobox", BentoBoxIntegration.class);
        if (bentoBox != null && bentoBox.isModuleEnabled("item_clear") && bentoBox.isOnIsland(loc)) return true;

        final ResidenceIntegration residence = plugin.integrationManager()
                .as("residence", ResidenceIntegration.class);
        if (residence != null && residence.isModuleEnabled("item_clear") && residence.isInsideClaim(loc)) return true;

        final SuperiorSkyblock2Integration ss2 = plugin.integrationManager()
                .as("superiorskyblock2", SuperiorSkyblock2Integration.class);
        if (ss2 != null && ss2.isModuleEnabled("item_clear") && ss2.isOnIsland(loc)) return true;

        final ProtectionStonesIntegration ps = plugin.integrationManager()
                .as("protectionstones", ProtectionStonesIntegration.class);
        if (ps != null && ps.isModuleEnabled("item_clear") && ps.isInsideClaim(loc)) return true;

        final ASkyBlockIntegration asb = plugin.integrationManager()
                .as("askyblock", ASkyBlockIntegration.class);
        if (asb != null && asb.isModuleEnabled("item_clear") && asb.isOnIsland(loc)) return true;

        final IridiumSkyblockIntegration iridium2 = plugin.integrationManager()
                .as("iridiumskyblock", IridiumSkyblockIntegration.class);
        if (iridium2 != null && iridium2.isModuleEnabled("item_clear") && iridium2.isOnIsland(loc)) return true;

        final FabledSkyBlockIntegration fsb2 = plugin.integrationManager()
                .as("fabledskyblock", FabledSkyBlockIntegration.class);
        if (fsb2 != null && fsb2.isModuleEnabled("item_clear") && fsb2.isOnIsland(loc)) return true;

        return false;
    }

    private ItemDespawnModule despawnModule() {
        // Looked up by id each time rather than cached, so it follows the module being loaded or
        // removed; a missing or differently typed entry gives null.
        final Object o = plugin.moduleManager().all().get("item-despawn");
        return (o instanceof ItemDespawnModule) ? (ItemDespawnModule) o : null;
    }

    private ItemTypeMatcher matcher() {
        final ItemDespawnModule m = despawnModule();
        // Null when item-despawn is absent, which makes run build vanilla keys instead.
        return m == null ? null : m.matcher();
    }

    private NotificationModule notifications() {
        // Looked up fresh on each call, like despawnModule, and null when the module is missing.
        final Object o = plugin.moduleManager().all().get("notifications");
        return (o instanceof NotificationModule) ? (NotificationModule) o : null;
    }

    /**
     * Formats seconds for warnings: 45 gives "45s", 90 gives "1m30s", 120 gives "2m". From one
     * hour up seconds are dropped, so 3700 gives "1h1m" and 7200 gives "2h".
     */
    private static String humanise(long seconds) {
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) {
            final long m = seconds / 60;
            final long s = seconds % 60;
            return s == 0 ? (m + "m") : (m + "m" + s + "s");
        }
        final long h = seconds / 3600;
        final long rem = seconds % 3600;
        final long m = rem / 60;
        return m == 0 ? (h + "h") : (h + "h" + m + "m");
    }

    /**
     * Static shortcuts so callers can build scopes without touching ClearScope directly.
     */
    public static ClearScope scopeAll() { return ClearScope.all(); }
    public static ClearScope scopeWorld(World w) { return ClearScope.world(w); }
    public static ClearScope scopeAround(Location c, int r) { return ClearScope.around(c, r); }

    /** World names for tab-completion, filtered by a case-insensitive prefix. */
    public List<String> worldNamesForCompletion(String prefix) {
        final List<String> out = new ArrayList<String>();
        for (final World w : Bukkit.getWorlds()) {
            // A null prefix returns every world; otherwise both sides are lowercased, so "Wor"
            // matches "world".
            if (prefix != null && !w.getName().toLowerCase().startsWith(prefix.toLowerCase())) continue;
            out.add(w.getName());
        }
        return out;
    }

    /** Default radius for the clear-here subcommand. */
    public int defaultHereRadius() { return defaultHereRadius; }
    /** Radius tab-completion suggestions. */
    public java.util.List<String> radiusSuggestions() {
        // Returns a copy so callers cannot change the list that readConfig maintains.
        return new java.util.ArrayList<String>(radiusSuggestions);
    }
}
