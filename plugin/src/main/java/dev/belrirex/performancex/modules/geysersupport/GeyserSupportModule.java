/*
 * Tracks which online players are Bedrock clients and reduces the load sent to them. Detection
 * uses reflected Geyser or Floodgate calls, or a zero-high-bits UUID check. Players enter the
 * bedrockPlayers set on enable or five ticks after joining, and leave it on quit. Each tracked
 * player gets lower view and simulation distances, and label entities are hidden from them through
 * reflected Player methods that become no-ops when absent. A repeating global sweep hides labels
 * and all but the nearest entityCap other entities, recording cap-hidden ones in hiddenByCap so
 * later sweeps or disable can show them again. Explosion, TNT-priming and firework handlers cancel
 * events near tracked players.
 */
package dev.belrirex.performancex.modules.geysersupport;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.geysersupport.commands.GeyserSubcommand;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.FireworkExplodeEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Optimises the server for Bedrock players connecting via Geyser/Floodgate:
 *   - reduces view and simulation distance for Bedrock players (fewer entities/chunks loaded)
 *   - hides nametag entities (TextDisplay, invisible ArmorStands) from Bedrock players
 *     using Paper's Player.hideEntity() — no-ops gracefully if the API is unavailable
 *   - caps the number of non-label entities sent to each Bedrock player
 *   - mitigates TNT-based lag near Bedrock players by rate-limiting explosions,
 *     capping primed TNT entities, and suppressing firework explosions near Bedrock players
 *
 * Detection priority:
 *   1. Geyser API (org.geysermc.geyser.api.GeyserApi.isBedrockPlayer)
 *   2. Floodgate API (org.geysermc.floodgate.api.FloodgateApi.isFloodgatePlayer)
 *   3. UUID heuristic (most-significant-bits == 0)
 */
public final class GeyserSupportModule extends AbstractModule implements Listener {

    /**
     * Returned by id() and used as the key for this module's config section in readConfig.
     */
    public static final String ID = "geyser-support";

    /**
     * Its iterators are weakly consistent, so join, quit and world-change handlers can add or
     * remove UUIDs while the sweep or an explosion handler is looping over the set without a
     * ConcurrentModificationException.
     */
    private final Set<UUID> bedrockPlayers = Collections.newSetFromMap(new ConcurrentHashMap<UUID, Boolean>());
    /** UUIDs of entities hidden by the entity cap, per player. */
    private final Map<UUID, Set<UUID>> hiddenByCap = new ConcurrentHashMap<UUID, Set<UUID>>();

    /**
     * Non-null only while the sweep is scheduled; reload and onDisable cancel it and set it to
     * null before any restart.
     */
    private TaskHandle sweepTask;

    // ── Configuration ─────────────────────────────────────────────────────────
    private boolean useUuidFallback            = true;
    /**
     * Controls label hiding in the sweep, on join, on world change and on spawn.
     */
    private boolean hideLabels                 = true;
    /**
     * When true, isLabelEntity also treats invisible armour stands as labels.
     */
    private boolean hideInvisibleArmorStands   = true;

    /**
     * Number of nearest non-label entities each Bedrock player keeps visible; 0 hides every one in
     * range, a negative value skips capping.
     */
    private int  entityCap            = 100;
    /**
     * Overwritten by readConfig as seconds times 20, so the default of 60 ticks matches the config
     * default of 3 seconds.
     */
    private long sweepIntervalTicks   = 60L;
    /**
     * Chunk radius; besides being applied to the player, it sets the sweep scan radius, e.g. 6
     * chunks gives 6 * 16 = 96 blocks.
     */
    private int  viewDistance         = 6;
    private int  simulationDistance   = 4;

    // ── Explosion / firework-lag protection ───────────────────────────────────
    private boolean explosionProtectionEnabled  = true;
    /** Blocks within which a Bedrock player counts as "near" an explosion. */
    private double  explosionProtectionRadius   = 48.0;
    /** Max explosions per 1-second window near any single Bedrock player before
     *  further ones are cancelled. */
    private int     maxExplosionsPerSecond      = 3;
    /**
     * Number of primed TNT entities near a Bedrock player at or above which
     * further TNT priming is cancelled.
     */
    private int     primedTntCap                = 10;
    /** Cancel firework explosions near Bedrock players. */
    private boolean suppressFireworks           = true;
    /** Blocks within which a firework explosion is cancelled for a Bedrock player. */
    private double  fireworkSuppressRadius      = 48.0;
    /** Per-player explosion counts within the current 1-second window. */
    private final Map<java.util.UUID, Integer> explosionCounts = new HashMap<java.util.UUID, Integer>();
    /**
     * Epoch milliseconds at which the current counting window ends; starting at 0 makes the first
     * explosion open a window.
     */
    private long explosionWindowResetAt = 0L;

    /**
     * Stored in lower case and compared against the lower-cased world name; only the sweep
     * consults it.
     */
    private final Set<String> disabledWorlds = new HashSet<String>();

    // ── Reflected API objects ─────────────────────────────────────────────────
    private Object  geyserApi;
    /**
     * Set together with geyserApi; isBedrock requires both to be non-null before calling.
     */
    private Method  geyserIsBedrockPlayer;

    /**
     * Only filled when the Geyser lookup failed, because detectBedrockApis returns after the first
     * API it finds.
     */
    private Object  floodgateApi;
    private Method  floodgateIsFloodgatePlayer;

    /**
     * When null, hideFrom does nothing and the whole entity-cap block in sweepPlayer is skipped.
     */
    private Method hideEntityMethod;
    private Method showEntityMethod;
    /**
     * Looked up separately from each other, so either one can be null on its own.
     */
    private Method setViewDistanceMethod;
    private Method setSimulationDistanceMethod;

    // ── Stat counters ─────────────────────────────────────────────────────────
    private volatile int    statBedrockCount = 0;
    private volatile int    statHiddenCount  = 0;
    /**
     * Set by detectBedrockApis; stays "none" until it runs.
     */
    private volatile String detectionMethod  = "none";

    public GeyserSupportModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Geyser Support"; }

    /**
     * The order matters: readConfig comes first because detectBedrockApis reads useUuidFallback,
     * and the reflection runs before the loop because applyDistancesToPlayer and
     * hideLabelEntitiesFrom depend on the reflected methods.
     */
    @Override
    protected void onEnable() throws Exception {
        readConfig();
        detectBedrockApis();
        reflectPaperApis();

        // Registered before handling already-online players, so anyone joining from here on goes
        // through onJoin instead.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // Process players already online
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Players already online when the module enables get no join event, so they are
            // classified here at once, without the five-tick delay.
            if (isBedrock(p)) {
                bedrockPlayers.add(p.getUniqueId());
                applyDistancesToPlayer(p);
                if (hideLabels) hideLabelEntitiesFrom(p);
            }
        }

        // Started after the set has been seeded, so the first pass already covers those players.
        startSweep();

        // When the root command is absent the module still runs, just without the subcommand.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new GeyserSubcommand(plugin, this));
        }
    }

    /**
     * Effects are undone in a set order. Listeners go first so no event re-adds a player or hides
     * an entity during teardown. Then the sweep is cancelled, and cap-hidden entities are shown
     * while hiddenByCap still holds them. Only after distances and labels are restored are the
     * collections cleared.
     */
    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);

        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }

        restoreAllCapHidden();

        for (java.util.UUID uid : bedrockPlayers) {
            org.bukkit.entity.Player p = Bukkit.getPlayer(uid);
            // showLabelEntitiesTo walks every entity in every world, so this costs one full scan
            // per tracked player.
            if (p != null) { restoreDistancesForPlayer(p); showLabelEntitiesTo(p); }
        }
        bedrockPlayers.clear();
        hiddenByCap.clear();

        // Any failure while unregistering is swallowed so the rest of disable is unaffected.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("geyser"); } catch (Throwable ignored) {}
    }

    @Override
    public void reload() {
        // The sweep is cancelled before readConfig so the restart picks up a changed interval.
        // Paper methods are not reflected again, and players already in bedrockPlayers are not
        // re-detected. Their distances are reapplied, and labels are shown again if label hiding
        // was switched off.
        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }
        // Captured before readConfig so a change from true to false can be seen. Example:
        // hide_labels going from true to false shows labels below, while false to true does
        // nothing here and leaves hiding to the next sweep.
        boolean hadLabels = hideLabels;
        readConfig();
        // A detection API that appears after enable, or a changed use_uuid_fallback, affects only
        // players classified from now on.
        detectBedrockApis();  // re-detect Bedrock APIs
        for (java.util.UUID uid : bedrockPlayers) {
            org.bukkit.entity.Player p = Bukkit.getPlayer(uid);
            if (p != null) {
                applyDistancesToPlayer(p);
                if (hadLabels && !hideLabels) showLabelEntitiesTo(p);
            }
        }
        startSweep();
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Events
    // ──────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(final PlayerJoinEvent event) {
        // Defer detection by 5 ticks
        plugin.scheduler().runLaterGlobal(5L, new Runnable() {
            // The player may quit during the five-tick delay. Checking isOnline keeps such a
            // player from being added after onQuit has already run.
            @Override public void run() {
                Player player = event.getPlayer();
                if (!player.isOnline()) return;
                if (!isBedrock(player)) return;
                bedrockPlayers.add(player.getUniqueId());
                applyDistancesToPlayer(player);
                // Hides labels across the whole world immediately, instead of waiting up to one
                // sweep interval and only within the scan radius.
                if (hideLabels) hideLabelEntitiesFrom(player);
                plugin.getLogger().info("[GeyserSupport] Bedrock player joined: " + player.getName()
                    + " (via " + detectionMethod + ")");
            }
        });
    }

    /**
     * Clears the player from all three per-player collections; for non-Bedrock players the removes
     * simply find nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        UUID uid = event.getPlayer().getUniqueId();
        bedrockPlayers.remove(uid);
        hiddenByCap.remove(uid);
        explosionCounts.remove(uid);
    }

    /**
     * Entities cap-hidden in the old world are shown again and their set is discarded, so the next
     * sweep builds a fresh set for the new world. Bukkit.getEntity returns null for entities no
     * longer loaded, and those are skipped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        if (!bedrockPlayers.contains(player.getUniqueId())) return;
        // Reset cap-hidden state for the destination world (sweep will re-evaluate)
        Set<UUID> prevHidden = hiddenByCap.remove(player.getUniqueId());
        if (prevHidden != null) {
            for (UUID eid : prevHidden) {
                Entity e = Bukkit.getEntity(eid);
                if (e != null) showTo(player, e);
            }
        }
        // Re-hide label entities in the new world
        if (hideLabels) hideLabelEntitiesFrom(player);
    }

    /**
     * Hides a new label entity at spawn time from each tracked player in the same world, so it
     * never appears before the next sweep reaches it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (!hideLabels) return;
        if (bedrockPlayers.isEmpty()) return;
        Entity entity = event.getEntity();
        if (!isLabelEntity(entity)) return;
        for (UUID uid : bedrockPlayers) {
            Player p = Bukkit.getPlayer(uid);
            if (p != null && p.getWorld().equals(entity.getWorld())) {
                hideFrom(p, entity);
            }
        }
    }

    /**
     * Cancels explosions when a Bedrock player is within
     * {@link #explosionProtectionRadius} blocks of the blast and the
     * per-second explosion rate limit is exceeded.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onExplosion(EntityExplodeEvent event) {
        // No tracked players means nothing to protect, so the window bookkeeping is skipped too.
        if (!explosionProtectionEnabled || bedrockPlayers.isEmpty()) return;

        // Reset 1-second window
        long now = System.currentTimeMillis();
        // Fixed, non-sliding window: the first explosion after the deadline clears every count and
        // starts a new 1000 ms window. Example with a limit of 3: explosions 1 to 3 near a player
        // pass, and the fourth makes the count 4 > 3 and is cancelled.
        if (now >= explosionWindowResetAt) {
            explosionCounts.clear();
            explosionWindowResetAt = now + 1000L;
        }

        org.bukkit.Location loc = event.getLocation();
        // Squared radius, compared against squared distances to avoid a square root, e.g. 48
        // becomes 2304.
        double radSq = explosionProtectionRadius * explosionProtectionRadius;

        for (java.util.UUID uid : bedrockPlayers) {
            org.bukkit.entity.Player p = Bukkit.getPlayer(uid);
            if (p == null || !p.getWorld().equals(loc.getWorld())) continue;
            if (distSq(p.getLocation(), loc) > radSq) continue;

            // Counts for each nearby player before deciding, and cancelled explosions are still
            // counted. The loop returns at the first player over the limit, so players later in
            // iteration order are not counted for that explosion.
            int count = explosionCounts.getOrDefault(uid, 0) + 1;
            explosionCounts.put(uid, count);

            if (count > maxExplosionsPerSecond) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Cancels TNT priming near a Bedrock player when the number of primed TNT
     * entities around the priming location has reached {@link #primedTntCap}.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onExplosionPrime(org.bukkit.event.entity.ExplosionPrimeEvent event) {
        // A cap of 0 or less turns this check off.
        if (!explosionProtectionEnabled || primedTntCap <= 0 || bedrockPlayers.isEmpty()) return;

        String typeName = event.getEntity().getType().name();
        // Matches either enum constant name as a string, so the code needs neither constant to
        // exist at compile time.
        if (!"PRIMED_TNT".equals(typeName) && !"TNT".equals(typeName)) return;

        org.bukkit.Location loc = event.getEntity().getLocation();
        double radSq = explosionProtectionRadius * explosionProtectionRadius;

        // Only check entity count if a Bedrock player is within explosionProtectionRadius
        for (java.util.UUID uid : bedrockPlayers) {
            org.bukkit.entity.Player p = Bukkit.getPlayer(uid);
            if (p == null || !p.getWorld().equals(loc.getWorld())) continue;
            if (distSq(p.getLocation(), loc) > radSq) continue;

            int tntCount = 0;
            // The box is centred on the priming location, not the player, with a half-size of
            // radius horizontally and 64 vertically. Because the count depends only on this
            // location, the first Bedrock player in range decides the outcome. Example with a cap
            // of 10: ten primed TNT in the box cancels the priming.
            for (org.bukkit.entity.Entity e : loc.getWorld().getNearbyEntities(loc,
                    explosionProtectionRadius, 64.0, explosionProtectionRadius)) {
                String t = e.getType().name();
                if ("PRIMED_TNT".equals(t) || "TNT".equals(t)) tntCount++;
            }
            if (tntCount >= primedTntCap) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Cancels firework explosions within {@link #fireworkSuppressRadius} blocks
     * of a Bedrock player.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFireworkExplode(FireworkExplodeEvent event) {
        // Unlike explosions, there is no rate limit and no dependence on
        // explosionProtectionEnabled; any firework in range of any tracked player in the same
        // world is cancelled.
        if (!suppressFireworks || bedrockPlayers.isEmpty()) return;
        org.bukkit.Location loc = event.getEntity().getLocation();
        double radSq = fireworkSuppressRadius * fireworkSuppressRadius;
        for (java.util.UUID uid : bedrockPlayers) {
            org.bukkit.entity.Player p = Bukkit.getPlayer(uid);
            if (p == null || !p.getWorld().equals(loc.getWorld())) continue;
            if (distSq(p.getLocation(), loc) <= radSq) {
                event.setCancelled(true);
                return;
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Periodic sweep — hide labels + cap entities near Bedrock players
    // ──────────────────────────────────────────────────────────────────────────

    private void startSweep() {
        // A floor of 20 ticks. The same value serves as the initial delay and the period, so the
        // first pass runs one full period after starting.
        long period = Math.max(20L, sweepIntervalTicks);
        sweepTask = plugin.scheduler().repeatGlobal(period, period, new Runnable() {
            @Override public void run() { sweep(); }
        });
    }

    /**
     * totalHidden adds up labels plus cap-hidden entities over all swept players. Players in
     * disabled worlds add nothing but are still included in statBedrockCount.
     */
    private void sweep() {
        if (bedrockPlayers.isEmpty()) return;
        int totalHidden = 0;
        for (java.util.UUID uid : bedrockPlayers) {
            org.bukkit.entity.Player p = Bukkit.getPlayer(uid);
            if (p == null) continue;
            if (disabledWorlds.contains(p.getWorld().getName().toLowerCase())) continue;
            totalHidden += sweepPlayer(p);
        }
        statBedrockCount = bedrockPlayers.size();
        statHiddenCount  = totalHidden;
    }

    /**
     * Returns labels hidden this pass plus every entity beyond the cap. Already-hidden ones are
     * counted again each pass, so the result is a current total and not a count of new hides.
     */
    private int sweepPlayer(Player player) {
        UUID uid = player.getUniqueId();
        int hiddenCount = 0;
        // Block radius of the scan box; a non-positive viewDistance falls back to the server view
        // distance, so 10 chunks would give 160 blocks.
        double vd = (viewDistance > 0 ? viewDistance : org.bukkit.Bukkit.getViewDistance()) * 16.0;

        Collection<Entity> nearby;
        try {
            // If the lookup fails, the pass for this player returns 0 and leaves its cap-hidden
            // set untouched.
            nearby = player.getNearbyEntities(vd, 320.0, vd);
        } catch (Throwable t) {
            return 0;
        }

        // Partition into label entities and normal entities
        List<Entity> labels  = new ArrayList<Entity>();
        List<Entity> regular = new ArrayList<Entity>();
        for (Entity e : nearby) {
            if (isLabelEntity(e)) labels.add(e);
            else                  regular.add(e);
        }

        // Hide label entities unconditionally
        if (hideLabels) {
            for (Entity label : labels) { hideFrom(player, label); hiddenCount++; }
        }

        // Hide entities beyond the cap (sorted by distance, closest kept)
        if (entityCap >= 0 && hideEntityMethod != null) {
            final org.bukkit.Location loc = player.getLocation();
            // Sorted nearest first by squared distance from the player, so indices from entityCap
            // onward are the farthest. Example: with a cap of 100 and 130 regular entities,
            // indices 100 to 129 (30 entities) are hidden.
            Collections.sort(regular, new Comparator<Entity>() {
                @Override public int compare(Entity a, Entity b) {
                    return Double.compare(distSq(a.getLocation(), loc), distSq(b.getLocation(), loc));
                }
            });

            // Build set of UUIDs that should be hidden
            Set<UUID> shouldHide = new HashSet<UUID>();
            // Built separately so the restore loop below can tell which recorded entities no
            // longer belong over the cap.
            for (int i = entityCap; i < regular.size(); i++) shouldHide.add(regular.get(i).getUniqueId());

            // Obtain (or create) the persistent set of cap-hidden UUIDs for this player
            Set<UUID> currentlyHidden = hiddenByCap.get(uid);
            if (currentlyHidden == null) {
                currentlyHidden = new HashSet<UUID>();
                hiddenByCap.put(uid, currentlyHidden);
            }

            // Add newly-hidden entities (entered cap zone since last sweep)
            for (int i = entityCap; i < regular.size(); i++) {
                Entity e = regular.get(i);
                UUID eid = e.getUniqueId();
                // hideFrom is called only for entities not yet recorded, to avoid a reflective
                // call per entity on every pass; hiddenCount still counts each one.
                if (!currentlyHidden.contains(eid)) {
                    hideFrom(player, e);
                    currentlyHidden.add(eid);
                }
                hiddenCount++;
            }
            // Restore entities that are now within the cap
            Iterator<UUID> it = currentlyHidden.iterator();
            while (it.hasNext()) {
                UUID eid = it.next();
                if (!shouldHide.contains(eid)) {
                    Entity e = Bukkit.getEntity(eid);
                    if (e != null) showTo(player, e);
                    it.remove();
                }
            }
        }

        return hiddenCount;
    }

    /** Hide all label entities in the player's current world (called on join / world-change). */
    private void hideLabelEntitiesFrom(Player player) {
        // Checked up front to skip walking every entity in the world when hiding cannot happen.
        if (hideEntityMethod == null) return;
        try {
            for (Entity e : player.getWorld().getEntities()) {
                if (isLabelEntity(e)) hideFrom(player, e);
            }
        } catch (Throwable ignored) {}
    }

    /** Show label entities in all worlds to the player again. */
    private void showLabelEntitiesTo(Player player) {
        // Without showEntity nothing can be reversed, so the scan over all worlds is skipped.
        if (showEntityMethod == null) return;
        try {
            for (org.bukkit.World w : Bukkit.getWorlds()) {
                for (Entity e : w.getEntities()) {
                    if (isLabelEntity(e)) showTo(player, e);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Restore all temporarily-hidden (cap-hidden) entities for all Bedrock players.
     * Must be called in onDisable before the hiddenByCap map is cleared.
     */
    private void restoreAllCapHidden() {
        // Only shows entities and leaves the map intact; onDisable clears it afterwards.
        if (showEntityMethod == null) return;
        for (Map.Entry<UUID, Set<UUID>> entry : hiddenByCap.entrySet()) {
            Player p = Bukkit.getPlayer(entry.getKey());
            if (p == null) continue;
            for (UUID eid : entry.getValue()) {
                Entity e = Bukkit.getEntity(eid);
                if (e != null) showTo(p, e);
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // API calls (fail-safe, no-op if unavailable)
    // ──────────────────────────────────────────────────────────────────────────

    private void hideFrom(Player player, Entity entity) {
        // Passes this plugin as the hiding owner; Bukkit keeps an entity hidden until every plugin
        // that hid it shows it, so showTo with the same plugin reverses exactly this hide.
        if (hideEntityMethod == null) return;
        try { hideEntityMethod.invoke(player, plugin, entity); } catch (Throwable ignored) {}
    }

    private void showTo(Player player, Entity entity) {
        if (showEntityMethod == null) return;
        try { showEntityMethod.invoke(player, plugin, entity); } catch (Throwable ignored) {}
    }

    /**
     * A distance of 0 or less leaves the player's current value alone. Both calls share one try,
     * so if the view-distance call throws, the simulation distance is not set.
     */
    private void applyDistancesToPlayer(Player player) {
        try {
            if (viewDistance > 0 && setViewDistanceMethod != null)
                setViewDistanceMethod.invoke(player, viewDistance);
            if (simulationDistance > 0 && setSimulationDistanceMethod != null)
                setSimulationDistanceMethod.invoke(player, simulationDistance);
        } catch (Throwable ignored) {}
    }

    /**
     * Resets to server-wide values. Bukkit.getSimulationDistance is looked up by reflection, and
     * if it is missing or fails the server view distance is used instead.
     */
    private void restoreDistancesForPlayer(Player player) {
        try {
            if (setViewDistanceMethod != null)
                setViewDistanceMethod.invoke(player, Bukkit.getViewDistance());
            if (setSimulationDistanceMethod != null) {
                // Use the server simulation distance if available; fall back to view distance
                try {
                    Method getSim = Bukkit.class.getMethod("getSimulationDistance");
                    int serverSim = (Integer) getSim.invoke(null);
                    setSimulationDistanceMethod.invoke(player, serverSim);
                } catch (Throwable ignored) {
                    setSimulationDistanceMethod.invoke(player, Bukkit.getViewDistance());
                }
            }
        } catch (Throwable ignored) {}
    }

    // ──────────────────────────────────────────────────────────────────────────
    // API detection & reflection
    // ──────────────────────────────────────────────────────────────────────────

    private void detectBedrockApis() {
        // Cleared first so that a reload on which an API is no longer found does not keep the
        // earlier references.
        geyserApi = null; geyserIsBedrockPlayer = null;
        floodgateApi = null; floodgateIsFloodgatePlayer = null;

        // 1) Geyser API
        try {
            Class<?> cls = Class.forName("org.geysermc.geyser.api.GeyserApi");
            // If a later step throws after geyserApi is assigned, the method stays null and
            // isBedrock ignores Geyser, because it checks both fields.
            geyserApi = cls.getMethod("api").invoke(null);
            geyserIsBedrockPlayer = cls.getMethod("isBedrockPlayer", UUID.class);
            detectionMethod = "GeyserAPI";
            plugin.getLogger().info("[GeyserSupport] Geyser API detected.");
            return;
        } catch (Throwable ignored) {}

        // 2) Floodgate API
        try {
            Class<?> cls = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            floodgateApi = cls.getMethod("getInstance").invoke(null);
            floodgateIsFloodgatePlayer = cls.getMethod("isFloodgatePlayer", UUID.class);
            detectionMethod = "FloodgateAPI";
            plugin.getLogger().info("[GeyserSupport] Floodgate API detected.");
            return;
        } catch (Throwable ignored) {}

        // 3) UUID heuristic
        if (useUuidFallback) {
            detectionMethod = "UUID-heuristic";
            plugin.getLogger().info("[GeyserSupport] No Geyser/Floodgate API found. "
                + "Using zero-MSB UUID heuristic to identify Bedrock players.");
        } else {
            detectionMethod = "none";
            plugin.getLogger().warning("[GeyserSupport] No detection method available. "
                + "Enable use_uuid_fallback or install Floodgate.");
        }
    }

    /**
     * hideEntity and showEntity are looked up in one try, so if either is missing both end up
     * null, keeping hiding and unhiding available together or not at all.
     */
    private void reflectPaperApis() {
        try {
            hideEntityMethod = Player.class.getMethod("hideEntity", Plugin.class, Entity.class);
            showEntityMethod = Player.class.getMethod("showEntity", Plugin.class, Entity.class);
        } catch (Throwable t) {
            hideEntityMethod = null;
            showEntityMethod = null;
            plugin.getLogger().warning("[GeyserSupport] hideEntity API unavailable — entity hiding disabled."
                + " Is this Paper 1.16+?");
        }
        try {
            setViewDistanceMethod = Player.class.getMethod("setViewDistance", int.class);
        } catch (Throwable ignored) { setViewDistanceMethod = null; }
        try {
            setSimulationDistanceMethod = Player.class.getMethod("setSimulationDistance", int.class);
        } catch (Throwable ignored) { setSimulationDistanceMethod = null; }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Public helpers
    // ──────────────────────────────────────────────────────────────────────────

    /** Returns true if {@code player} is a Bedrock player based on the detected APIs or the UUID fallback. */
    public boolean isBedrock(Player player) {
        // A false answer or an exception from an API does not end the check; control falls through
        // to the next source. So with Geyser present and the fallback on, a UUID whose high 64
        // bits are zero still counts as Bedrock.
        UUID uid = player.getUniqueId();
        if (geyserApi != null && geyserIsBedrockPlayer != null) {
            try {
                Object result = geyserIsBedrockPlayer.invoke(geyserApi, uid);
                if (Boolean.TRUE.equals(result)) return true;
            } catch (Throwable ignored) {}
        }
        if (floodgateApi != null && floodgateIsFloodgatePlayer != null) {
            try {
                Object result = floodgateIsFloodgatePlayer.invoke(floodgateApi, uid);
                if (Boolean.TRUE.equals(result)) return true;
            } catch (Throwable ignored) {}
        }
        if (useUuidFallback) return uid.getMostSignificantBits() == 0L;
        return false;
    }

    private boolean isLabelEntity(Entity e) {
        if (e == null) return false;
        // Compared by name, so no display entity type is needed at compile time.
        if ("TEXT_DISPLAY".equals(e.getType().name())) return true;
        if (hideInvisibleArmorStands && e instanceof ArmorStand) {
            // Any failure while reading visibility counts the stand as not a label.
            try { return !((ArmorStand) e).isVisible(); } catch (Throwable ignored) { return false; }
        }
        return false;
    }

    /**
     * Plain squared Euclidean distance with no world check; every caller compares worlds before
     * calling it.
     */
    private static double distSq(org.bukkit.Location a, org.bukkit.Location b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    // ── Stats accessors ───────────────────────────────────────────────────────

    public int    bedrockCount()       { return statBedrockCount; }
    public int    hiddenEntityCount()  { return statHiddenCount; }
    public String detectionMethod()    { return detectionMethod; }
    public boolean hideEntityApiAvailable()    { return hideEntityMethod  != null; }
    public boolean viewDistanceApiAvailable()  { return setViewDistanceMethod != null; }

    /** Returns names of all currently online Bedrock players. */
    public List<String> bedrockPlayerNames() {
        // Builds a new list each call; players who went offline but are still in the set are
        // skipped.
        List<String> names = new ArrayList<String>();
        for (java.util.UUID uid : bedrockPlayers) {
            org.bukkit.entity.Player p = Bukkit.getPlayer(uid);
            if (p != null) names.add(p.getName());
        }
        return names;
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Config
    // ──────────────────────────────────────────────────────────────────────────

    private void readConfig() {
        // When a section is absent, its fields keep their earlier values, which are the field
        // defaults on first load or the last loaded values on reload.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        dev.belrirex.performancex.core.config.ConfigValidator v =
            new dev.belrirex.performancex.core.config.ConfigValidator(plugin.getLogger(), ID);

        useUuidFallback          = cfg.getBoolean("use_uuid_fallback", true);
        hideLabels               = cfg.getBoolean("hide_labels", true);
        hideInvisibleArmorStands = cfg.getBoolean("hide_invisible_armor_stands", true);

        entityCap = v.positiveInt("entity_cap", cfg.getInt("entity_cap", 100), 100);
        // A minimum of 1 second, so sweepIntervalTicks is never below 20 ticks, e.g. 3 seconds
        // becomes 60 ticks.
        long sweepSecs = Math.max(1L, cfg.getLong("entity_cap_sweep_seconds", 3L));
        sweepIntervalTicks = sweepSecs * 20L;

        viewDistance       = v.positiveInt("view_distance",       cfg.getInt("view_distance", 6),        6);
        simulationDistance = v.positiveInt("simulation_distance", cfg.getInt("simulation_distance", 4),  4);

        org.bukkit.configuration.ConfigurationSection expl = cfg.getConfigurationSection("explosion_protection");
        if (expl != null) {
            explosionProtectionEnabled = expl.getBoolean("enabled", true);
            explosionProtectionRadius  = v.positiveDouble("explosion_protection.radius",
                expl.getDouble("radius", 48.0), 48.0);
            maxExplosionsPerSecond     = v.positiveInt("explosion_protection.max_per_second",
                expl.getInt("max_per_second", 3), 3);
            primedTntCap               = v.positiveInt("explosion_protection.primed_tnt_cap",
                expl.getInt("primed_tnt_cap", 10), 10);
        }

        org.bukkit.configuration.ConfigurationSection fw = cfg.getConfigurationSection("firework_suppression");
        if (fw != null) {
            suppressFireworks      = fw.getBoolean("enabled", true);
            fireworkSuppressRadius = v.positiveDouble("firework_suppression.radius",
                fw.getDouble("radius", 48.0), 48.0);
        }

        // Cleared every time so worlds removed from the config stop being skipped after a reload;
        // names are lower-cased to match the sweep's comparison.
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }
}
