/*
 * Watches the one-minute TPS from the monitor module on a repeating global task. When TPS stays
 * below a configured tier for enough consecutive checks, it runs that tier's list of named
 * actions, most of which call into other enabled modules. readConfig fills the interval, the
 * counts and a threshold list sorted from highest to lowest tps, and check() scans that list.
 * check() calls fire(), which runs executeAction for each action and then posts a webhook.
 * Counters and a lag flag carry state between checks, so recovery is declared only after a lag
 * episode and an unbroken run of passing checks; onRecovery then tells the throttling modules to
 * return to normal.
 */
package dev.belrirex.performancex.modules.lagactions;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.CMIIntegration;
import dev.belrirex.performancex.integrations.EssentialsXIntegration;
import dev.belrirex.performancex.libs.kyori.adventure.text.Component;
import dev.belrirex.performancex.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.belrirex.performancex.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import dev.belrirex.performancex.modules.chunkmanager.ChunkManagerModule;
import dev.belrirex.performancex.modules.collisionlimiter.CollisionLimiterModule;
import dev.belrirex.performancex.modules.entitylimiter.EntityLimiterModule;
import dev.belrirex.performancex.modules.farmlimiter.FarmLimiterModule;
import dev.belrirex.performancex.modules.hopperlimiter.HopperLimiterModule;
import dev.belrirex.performancex.modules.itemclear.ItemClearModule;
import dev.belrirex.performancex.modules.lagactions.commands.LagActionsSubcommand;
import dev.belrirex.performancex.modules.mobaithrottler.MobAiThrottlerModule;
import dev.belrirex.performancex.modules.mobclear.MobClearModule;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.notifications.NotificationType;
import dev.belrirex.performancex.modules.redstonelimiter.RedstoneLimiterModule;
import dev.belrirex.performancex.modules.spawnlimiter.SpawnLimiterModule;
import dev.belrirex.performancex.modules.viewdistance.ViewDistanceAdjusterModule;
import dev.belrirex.performancex.modules.worldpregen.WorldPregenModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Lag actions: a declarative, TPS-threshold-driven chain of automated responses. Configurable in YAML.
 *
 * <p>Pipeline per fire:
 *   <ol>
 *     <li>Per-step dispatch via {@link #executeAction}.</li>
 *     <li>Per-step error isolation — one failing step never aborts the chain.</li>
 *     <li>Webhook fire with the action list.</li>
 *   </ol>
 */
public final class LagActionsModule extends AbstractModule {

    public static final String ID = "lag-actions";

    /**
     * Handle of the repeating check loop. It is replaced on reload, and cancelled and nulled on
     * disable.
     */
    private TaskHandle checkTask;

    /**
     * Period of the check loop in ticks. readConfig sets it to interval_seconds times 20, so the
     * default of 10 seconds gives 200.
     */
    private long checkIntervalTicks = 200L;
    /**
     * Number of back-to-back matching checks needed before anything fires. With 3 checks and a
     * 200-tick period, a drop has to last about 30 seconds.
     */
    private int requiredConsecutiveFails = 3;
    /**
     * Tiers sorted from highest to lowest tps by readConfig; check relies on that order to pick
     * the lowest tier that matches.
     */
    private final List<Threshold> thresholds = new ArrayList<>();
    /**
     * Factor applied to monster and animal spawn limits by throttle_spawns.
     */
    private double spawnThrottleMultiplier = 0.5;
    /**
     * Length in milliseconds of the spawn, farming and chunk-load throttles. It is divided by 50
     * to get ticks, so 60000 ms becomes 1200 ticks.
     */
    private long spawnThrottleDurationMs = 60_000L;
    private boolean broadcastRecovery = true;
    private String recoveryMessage = "";
    /**
     * Number of passing checks needed in a row, after a lag episode, before onRecovery runs.
     */
    private int requiredConsecutivePasses = 3;
    /**
     * The per-world view distance (this field) and simulation distance (the next field) that
     * reduce_view_distance applies to every world.
     */
    private int viewDistanceOverrideVD = 4;
    private int viewDistanceOverrideSD = 4;
    private int viewDistanceOverrideDuration = 600;
    private String afkKickMessage = "<red>You have been kicked due to server lag. Please reconnect.";

    /**
     * Running counts of failing and passing checks. Each count resets the other, so the two never
     * grow in the same check.
     */
    private int consecutiveFails = 0;
    private int consecutivePasses = 0;
    /**
     * Becomes true once a tier reaches the required fail count and stays true until enough passes
     * follow. Passes are counted only while it is true.
     */
    private boolean inLagState = false;
    /**
     * Last fire time in epoch milliseconds for each tier, keyed by the tier's index in the sorted
     * list, so each tier keeps its own cooldown.
     */
    private final Map<Integer, Long> lastTriggered = new HashMap<>();
    /**
     * Each world's spawn limits from before the first spawn throttle still in force, keyed by
     * world name.
     */
    private final Map<String, int[]> spawnLimitOriginals = new ConcurrentHashMap<>();

    public LagActionsModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Lag Actions"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before scheduling because the check period comes from it.
        readConfig();

        // The first check runs one full period after enable and then once every period.
        checkTask = plugin.scheduler().repeatGlobal(
            checkIntervalTicks, checkIntervalTicks,
            new Runnable() { @Override public void run() { check(); } });

        // The subcommand is registered only when the plugin's root command exists.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new LagActionsSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // The old loop is cancelled first so that only the loop with the new period keeps running.
        // Counters, lag state and cooldowns are left as they are.
        if (checkTask != null) checkTask.cancel();
        readConfig();
        checkTask = plugin.scheduler().repeatGlobal(
            checkIntervalTicks, checkIntervalTicks,
            new Runnable() { @Override public void run() { check(); } });
    }

    @Override
    protected void onDisable() throws Exception {
        // Clearing lastTriggered means no tier is held back by an old cooldown after a re-enable.
        if (checkTask != null) { checkTask.cancel(); checkTask = null; }
        lastTriggered.clear();
        try {
            // Errors from unregistering are swallowed so that disable still completes.
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("lagactions");
        } catch (Throwable ignored) { /* shutdown best-effort */ }
    }

    // ── Check loop ───────────────────────────────────────────────────────────

    private void check() {
        // Without an enabled monitor module there is no TPS reading, so the check returns and no
        // counter changes.
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) return;

        double tps = monitor.snapshot().tps1m;

        Threshold matched = null;
        int matchIdx = -1;
        // Example with tiers 18, 15 and 10 and a tps of 12: tiers 18 and 15 match, the loop ends
        // holding 15 at index 1, and 10 does not match because 12 is not below it.
        for (int i = 0; i < thresholds.size(); i++) {
            Threshold t = thresholds.get(i);
            // The comparison is strict, so a reading exactly equal to a tier's tps does not match
            // that tier.
            if (tps < t.tps) {
                // Thresholds sorted descending — last matching is the deepest.
                matched = t; matchIdx = i;
            }
        }

        // A matching check resets the pass count even in the middle of an episode, so recovery
        // needs an unbroken run of passes.
        if (matched != null) {
            consecutivePasses = 0;
            consecutiveFails++;
            // Once the count is reached, every further failing check may fire again, limited only
            // by the tier's cooldown.
            if (consecutiveFails >= requiredConsecutiveFails) {
                long now = System.currentTimeMillis();
                Long last = lastTriggered.get(matchIdx);
                // Example: with a 120 s cooldown and a fire at time t, a failing check at t+100 s
                // is skipped and one at t+130 s fires. A deeper tier has its own entry, so a fall
                // from tier 15 to tier 10 fires at once.
                if (last == null || now - last >= matched.cooldownMs) {
                    fire(matched, tps);
                    lastTriggered.put(matchIdx, now);
                }
                // This is set even when the cooldown skipped firing, so the episode still needs a
                // recovery run.
                inLagState = true;
            }
        } else {
            // Any non-matching check clears the fail streak, so the next drop must again reach
            // requiredConsecutiveFails.
            consecutiveFails = 0;
            if (inLagState) {
                consecutivePasses++;
                // onRecovery runs once per episode, and then the flag and the pass count go back
                // to their starting values.
                if (consecutivePasses >= requiredConsecutivePasses) {
                    onRecovery(tps);
                    inLagState = false;
                    consecutivePasses = 0;
                }
            }
        }
    }

    /**
     * TPS is shown to one decimal place, so 12.345 becomes 12.3 in messages, commands and the
     * webhook.
     */
    private void fire(Threshold threshold, double tps) {
        String tpsStr = String.format("%.1f", tps);
        // Actions run in config order. A Throwable from one step is logged, and the next step
        // still runs.
        for (String action : threshold.actions) {
            try {
                executeAction(action, threshold, tpsStr);
            } catch (Throwable t) {
                plugin.getLogger().warning("Lag action '" + action + "' failed: " + t);
            }
        }
        // The webhook lists every configured action, joined by a comma and a space, including
        // actions that failed or were skipped.
        StringBuilder actionsList = new StringBuilder();
        for (int i = 0; i < threshold.actions.size(); i++) {
            if (i > 0) actionsList.append(", ");
            actionsList.append(threshold.actions.get(i));
        }
        // The tier value is the threshold's tps written as a double, such as 15.0.
        plugin.fireWebhook("lag_action",
            "tps", tpsStr, "tier", String.valueOf(threshold.tps),
            "actions", actionsList.toString());
    }

    /**
     * Dispatches one action name, already lowercased and trimmed by readConfig. Most cases look up
     * a module and do nothing when it is missing or disabled.
     */
    private void executeAction(String action, Threshold threshold, String tpsStr) {
        switch (action) {
            case "clear_items": {
                ItemClearModule m = module("item-clear", ItemClearModule.class);
                if (m != null) m.run(ItemClearModule.scopeAll(), null);
                break;
            }
            case "clear_mobs": {
                MobClearModule m = module("mob-clear", MobClearModule.class);
                if (m != null) m.triggerSweep();
                break;
            }
            case "clear_entities": {
                EntityLimiterModule m = module("entity-limiter", EntityLimiterModule.class);
                if (m != null) m.triggerSweep();
                break;
            }
            case "gc": {
                // Garbage collection is requested on the async scheduler rather than inline.
                plugin.scheduler().runAsync(new Runnable() { @Override public void run() { System.gc(); } });
                break;
            }
            case "throttle_spawns": {
                applySpawnThrottle();
                break;
            }
            case "throttle_redstone": {
                RedstoneLimiterModule m = module("redstone-limiter", RedstoneLimiterModule.class);
                if (m != null) m.escalate();
                break;
            }
            case "throttle_hoppers": {
                HopperLimiterModule m = module("hopper-limiter", HopperLimiterModule.class);
                if (m != null) m.activateLagThrottle();
                break;
            }
            case "broadcast": {
                String msg = threshold.message;
                // A tier without a message broadcasts nothing. {tps} is replaced with the
                // formatted value.
                if (msg != null && !msg.isEmpty()) {
                    msg = msg.replace("{tps}", tpsStr);
                    NotificationModule notifs = module("notifications", NotificationModule.class);
                    if (notifs != null) notifs.notifyAll(NotificationType.SYSTEM, msg);
                }
                break;
            }
            case "run_command": {
                String cmd = threshold.command;
                if (cmd != null && !cmd.isEmpty()) {
                    // The command runs as the console on the global scheduler, and any failure
                    // inside the dispatch is swallowed.
                    final String finalCmd = cmd.replace("{tps}", tpsStr);
                    plugin.scheduler().runGlobal(new Runnable() {
                        @Override public void run() {
                            try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd); }
                            catch (Throwable ignored) {}
                        }
                    });
                }
                break;
            }
            case "throttle_mob_ai": {
                MobAiThrottlerModule ai = module("mob-ai-throttler", MobAiThrottlerModule.class);
                if (ai != null) ai.shrinkRanges();
                break;
            }
            case "throttle_spawns_hard": {
                SpawnLimiterModule sl = module("spawn-limiter", SpawnLimiterModule.class);
                if (sl != null) sl.activateCooldown();
                break;
            }
            case "disable_collisions": {
                CollisionLimiterModule cl = module("collision-limiter", CollisionLimiterModule.class);
                if (cl != null) cl.activateLagMode();
                break;
            }
            case "unload_stale_chunks": {
                ChunkManagerModule cm = module("chunk-manager", ChunkManagerModule.class);
                if (cm != null) cm.triggerSweep();
                break;
            }
            case "kill_phantoms": {
                // Phantoms are matched by entity type name and removed on the global scheduler,
                // across every world Bukkit returns.
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override public void run() {
                        for (World w : Bukkit.getWorlds()) {
                            for (Entity e : w.getEntities()) {
                                if ("PHANTOM".equals(e.getType().name())) {
                                    try { e.remove(); } catch (Throwable ignored) {}
                                }
                            }
                        }
                    }
                });
                break;
            }
            case "reduce_view_distance": {
                // Applied reflectively, so servers without per-world distance setters are skipped.
                try {
                    // Values come from view_distance_override. This branch sets no timer to undo
                    // them; onRecovery asks view-distance-adjuster to restore its defaults.
                    int vd = viewDistanceOverrideVD;
                    int sd = viewDistanceOverrideSD;
                    for (World w : Bukkit.getWorlds()) {
                        try { w.getClass().getMethod("setViewDistance", int.class).invoke(w, vd); }
                        catch (Throwable ignored) {}
                        try { w.getClass().getMethod("setSimulationDistance", int.class).invoke(w, sd); }
                        catch (Throwable ignored) {}
                    }
                } catch (Throwable ignored) {}
                break;
            }
            case "kick_afk_players": {
                try {
                    EssentialsXIntegration ess =
                        plugin.integrationManager().as("essentialsx", EssentialsXIntegration.class);
                    CMIIntegration cmi =
                        plugin.integrationManager().as("cmi", CMIIntegration.class);

                    // The message is parsed from MiniMessage once, then serialized to a legacy
                    // section-sign string because kickPlayer is given plain text.
                    Component kickMsg = MiniMessage.miniMessage().deserialize(afkKickMessage);
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        boolean afk = false;
                        // EssentialsX is asked first. CMI is asked only when the EssentialsX
                        // integration is missing, disabled or reports the player as not AFK.
                        if (ess != null && ess.isEnabled()) {
                            try { afk = ess.isAfk(p); } catch (Throwable ignored) {}
                        }
                        if (!afk && cmi != null && cmi.isEnabled()) {
                            try { afk = cmi.isAfk(p); } catch (Throwable ignored) {}
                        }
                        if (afk) {
                            final Player fp = p;
                            final String kickText = LegacyComponentSerializer.legacySection().serialize(kickMsg);
                            // Each kick is queued on the global scheduler rather than done inside
                            // the loop.
                            plugin.scheduler().runGlobal(new Runnable() {
                                @Override public void run() {
                                    try { fp.kickPlayer(kickText); } catch (Throwable ignored) {}
                                }
                            });
                        }
                    }
                } catch (Throwable ignored) {}
                break;
            }
            case "pause_world_pregen": {
                try {
                    WorldPregenModule pregen = module("world-pregen", WorldPregenModule.class);
                    // This calls the module's disable, and onRecovery has no matching step that
                    // enables it again.
                    if (pregen != null && pregen.isEnabled()) {
                        pregen.disable();
                    }
                } catch (Throwable ignored) {}
                break;
            }
            case "throttle_farming": {
                FarmLimiterModule farm = module("farm-limiter", FarmLimiterModule.class);
                if (farm != null) {
                    // The farming throttle reuses the spawn-throttle duration. It is lifted by the
                    // delayed task and also by onRecovery.
                    farm.enableLagThrottle();
                    final FarmLimiterModule f = farm;
                    plugin.scheduler().runLaterGlobal(
                        Math.max(1, spawnThrottleDurationMs / 50L),
                        new Runnable() { @Override public void run() { f.disableLagThrottle(); } });
                }
                break;
            }
            case "throttle_chunk_loads": {
                ChunkManagerModule cm = module("chunk-manager", ChunkManagerModule.class);
                if (cm != null) {
                    // Same timing as throttle_farming: the throttle is lifted after
                    // spawnThrottleDurationMs and also on recovery.
                    cm.enableLagThrottle();
                    final ChunkManagerModule c = cm;
                    plugin.scheduler().runLaterGlobal(
                        Math.max(1, spawnThrottleDurationMs / 50L),
                        new Runnable() { @Override public void run() { c.disableLagThrottle(); } });
                }
                break;
            }
            default:
                // Unknown names are only logged, and fire moves on to the next action.
                plugin.getLogger().warning("Unknown lag action: " + action);
                break;
        }
    }

    /**
     * Captures each world's current limits by name before lowering them, unless an earlier throttle
     * still in force already holds that world's originals, then restores them after the throttle
     * duration. The first revert restores and removes them, so a later overlapping revert finds
     * nothing to restore. Worlds loaded later are not in the map and are skipped on revert.
     */
    private void applySpawnThrottle() {
        // Capture and lowering run as separate passes, so every world's originals are stored
        // before any limit changes.
        for (World w : Bukkit.getWorlds()) {
            try {
                spawnLimitOriginals.putIfAbsent(w.getName(),
                    new int[] { w.getMonsterSpawnLimit(), w.getAnimalSpawnLimit() });
            } catch (Throwable ignored) {}
        }

        for (World w : Bukkit.getWorlds()) {
            try {
                int monsterLimit = w.getMonsterSpawnLimit();
                // Limits of zero or below are left alone. With a multiplier of 0.5, 70 becomes 35,
                // and 1 becomes 0 after truncation and is raised to 1. The current value is read
                // each time, so a second throttle before the revert halves again, from 35 to 17.
                if (monsterLimit > 0) {
                    w.setMonsterSpawnLimit(Math.max(1, (int)(monsterLimit * spawnThrottleMultiplier)));
                }
                int animalLimit = w.getAnimalSpawnLimit();
                if (animalLimit > 0) {
                    w.setAnimalSpawnLimit(Math.max(1, (int)(animalLimit * spawnThrottleMultiplier)));
                }
            } catch (Throwable ignored) {}
        }

        // Converts the duration to ticks at 50 ms per tick, so 60000 ms gives 1200 ticks.
        long revertTicks = Math.max(1, spawnThrottleDurationMs / 50L);
        plugin.scheduler().runLaterGlobal(revertTicks, new Runnable() {
            @Override public void run() {
                for (World w : Bukkit.getWorlds()) {
                    int[] orig = spawnLimitOriginals.remove(w.getName());
                    if (orig != null) {
                        // An error on one world is swallowed so that the remaining worlds are
                        // still restored.
                        try { w.setMonsterSpawnLimit(orig[0]); w.setAnimalSpawnLimit(orig[1]); }
                        catch (Throwable ignored) {}
                    }
                }
            }
        });
    }

    private void onRecovery(double tps) {
        // The recovery message is sent only when broadcasting is on and the message is not empty;
        // {tps} gets the one-decimal value.
        if (broadcastRecovery && !recoveryMessage.isEmpty()) {
            String msg = recoveryMessage.replace("{tps}", String.format("%.1f", tps));
            NotificationModule notifs = module("notifications", NotificationModule.class);
            if (notifs != null) notifs.notifyAll(NotificationType.SYSTEM, msg);
        }

        // Signal dependent modules to restore normal mode.
        RedstoneLimiterModule rs = module("redstone-limiter", RedstoneLimiterModule.class);
        // Each call is skipped for a module that is missing or disabled. Spawn limits are not
        // touched here; they return through their own delayed task.
        if (rs != null) rs.deescalate();

        HopperLimiterModule hp = module("hopper-limiter", HopperLimiterModule.class);
        if (hp != null) hp.deactivateLagThrottle();

        MobAiThrottlerModule ai = module("mob-ai-throttler", MobAiThrottlerModule.class);
        if (ai != null) ai.restoreRanges();

        CollisionLimiterModule cl = module("collision-limiter", CollisionLimiterModule.class);
        if (cl != null) cl.deactivateLagMode();

        FarmLimiterModule farm = module("farm-limiter", FarmLimiterModule.class);
        if (farm != null) farm.disableLagThrottle();

        ChunkManagerModule cm = module("chunk-manager", ChunkManagerModule.class);
        if (cm != null) cm.disableLagThrottle();

        ViewDistanceAdjusterModule vda = module("view-distance-adjuster", ViewDistanceAdjusterModule.class);
        if (vda != null) vda.restoreDefaults();
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String id, Class<T> type) {
        // Looks the id up in the module manager's map. isInstance is false for null, so a missing
        // id returns null without a cast error, as does a module of another class or one that is
        // disabled.
        Object o = plugin.moduleManager().all().get(id);
        if (type.isInstance(o) && ((dev.belrirex.performancex.core.module.Module) o).isEnabled()) {
            return (T) o;
        }
        return null;
    }

    private PerformanceMonitorModule monitor() {
        // The monitor is fetched on every check, so enabling or disabling it takes effect at the
        // next check.
        return module("monitor", PerformanceMonitorModule.class);
    }

    // ── Config ───────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private void readConfig() {
        // A missing section leaves its fields at their current values instead of resetting them,
        // so a reload without a check section keeps the previous interval.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        ConfigurationSection chk = cfg.getConfigurationSection("check");
        if (chk != null) {
            // The validated number of seconds is multiplied by 20 to get ticks.
            checkIntervalTicks = v.positiveLong("check.interval_seconds",
                chk.getLong("interval_seconds", 10L), 10L) * 20L;
            requiredConsecutiveFails = v.positiveInt("check.required_consecutive_fails",
                chk.getInt("required_consecutive_fails", 3), 3);
        }

        // Tiers are rebuilt from scratch on each read, and list entries that are not maps are
        // skipped.
        thresholds.clear();
        List<?> rawList = cfg.getList("thresholds");
        if (rawList != null) {
            for (Object raw : rawList) {
                if (!(raw instanceof Map)) continue;
                Map<String, Object> map = (Map<String, Object>) raw;
                Threshold t = new Threshold();
                // A missing or non-numeric tps falls back to 18.0.
                t.tps = toDouble(map.get("tps"), 18.0);
                long rawCooldown = toLong(map.get("cooldown"), 120L);
                if (rawCooldown <= 0L) {
                    plugin.getLogger().warning("[lag-actions] threshold tps=" + t.tps + ": cooldown must be > 0, defaulting to 120");
                    rawCooldown = 120L;
                }
                // Converts cooldown seconds to milliseconds, so 120 gives 120000.
                t.cooldownMs = rawCooldown * 1000L;
                t.message = map.get("message") instanceof String ? (String) map.get("message") : "";
                t.command = map.get("command") instanceof String ? (String) map.get("command") : "";
                Object actionsRaw = map.get("actions");
                if (actionsRaw instanceof List) {
                    for (Object a : (List<?>) actionsRaw) {
                        // Non-string actions are dropped. Case and surrounding spaces are
                        // normalized, so ' Clear_Items ' matches clear_items.
                        if (a instanceof String) t.actions.add(((String) a).toLowerCase().trim());
                    }
                }
                thresholds.add(t);
            }
        }
        // Sorts with the highest tps first. Collections.sort is stable, so tiers with equal tps
        // keep their config order, and the later one is the one check picks.
        Collections.sort(thresholds, new Comparator<Threshold>() {
            @Override public int compare(Threshold a, Threshold b) {
                return Double.compare(b.tps, a.tps);  // descending
            }
        });

        ConfigurationSection st = cfg.getConfigurationSection("spawn_throttle");
        if (st != null) {
            spawnThrottleMultiplier   = v.fraction("spawn_throttle.multiplier",
                st.getDouble("multiplier", 0.5));
            // Converts seconds to milliseconds, the unit the throttle actions divide by 50.
            spawnThrottleDurationMs   = v.positiveLong("spawn_throttle.duration_seconds",
                st.getLong("duration_seconds", 60L), 60L) * 1000L;
        }

        ConfigurationSection rec = cfg.getConfigurationSection("recovery");
        if (rec != null) {
            broadcastRecovery        = rec.getBoolean("broadcast_recovery", true);
            recoveryMessage          = rec.getString("recovery_message", "");
            requiredConsecutivePasses = v.positiveInt("recovery.required_consecutive_passes",
                rec.getInt("required_consecutive_passes", 3), 3);
        }

        // These keys are read from the root by dotted path, which Bukkit resolves into the nested
        // view_distance_override section.
        viewDistanceOverrideVD       = v.positiveInt("view_distance_override.view_distance",
            cfg.getInt("view_distance_override.view_distance", 4), 4);
        viewDistanceOverrideSD       = v.positiveInt("view_distance_override.simulation_distance",
            cfg.getInt("view_distance_override.simulation_distance", 4), 4);
        viewDistanceOverrideDuration = v.positiveInt("view_distance_override.duration_ticks",
            cfg.getInt("view_distance_override.duration_ticks", 600), 600);
        // MiniMessage markup, parsed each time kick_afk_players runs.
        afkKickMessage = cfg.getString("afk_kick_message",
            "<red>You have been kicked due to server lag. Please reconnect.");
    }

    /**
     * YAML numbers may arrive as Integer, Long or Double, so any Number is accepted. A quoted
     * value such as '18' is not a Number and gives the default.
     */
    private static double toDouble(Object o, double def) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        return def;
    }
    private static long toLong(Object o, long def) {
        if (o instanceof Number) return ((Number) o).longValue();
        return def;
    }

    /**
     * One tier: it matches when TPS is below tps, fires at most once per cooldownMs, and runs its
     * actions in order. message feeds broadcast and command feeds run_command.
     */
    static final class Threshold {
        double tps;
        long cooldownMs;
        String message = "";
        String command = "";
        final List<String> actions = new ArrayList<>();
    }
}
