/*
 * Rate-limits each player's chat messages and commands with separate sliding windows of
 * millisecond timestamps, kept in per-player deques inside concurrent maps. Each deque also serves
 * as its own lock, shared by the event handlers and the async cleanup task. Rejected chat messages
 * add to a violation count, which can lead to a timed mute or a kick. Commands only get cancelled
 * and warned. Two repeating tasks, one to prune empty deques and stale entries and one to drop
 * expired mutes, are started after config is read and stopped again on reload and disable.
 */
package dev.belrirex.performancex.modules.chatthrottler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Chat Throttler. Per-player sliding-window rate limiter for chat (
 * AsyncPlayerChatEvent) and commands (PlayerCommandPreprocessEvent).
 *
 * Bypass permissions:
 *   - performancex.bypass.chatthrottle (all checks)
 */
public final class ChatThrottlerModule extends AbstractModule implements Listener {

    public static final String ID = "chat-throttler";

    // ---- Per-player runtime state ----
    private final ConcurrentHashMap<UUID, ArrayDeque<Long>> chatTimestamps = new ConcurrentHashMap<>();
    /**
     * Each deque holds epoch-millisecond timestamps, oldest first, and is synchronized on by every
     * reader and writer.
     */
    private final ConcurrentHashMap<UUID, ArrayDeque<Long>> commandTimestamps = new ConcurrentHashMap<>();
    /**
     * Absolute epoch-millisecond time at which the mute ends.
     */
    private final ConcurrentHashMap<UUID, Long> mutedUntil = new ConcurrentHashMap<>();
    /**
     * Count of rejected chat messages; it is only cleared when the player quits or when cleanup
     * finds them offline, so it accumulates across windows.
     */
    private final ConcurrentHashMap<UUID, Integer> violationCount = new ConcurrentHashMap<>();

    private TaskHandle cleanupTask;
    private TaskHandle unmuteTask;

    // ---- Configurable settings ----
    private boolean chatEnabled = true;
    /**
     * These field defaults match the else branches in readConfig.
     */
    private int maxMessagesPerWindow = 5;
    private long chatWindowMs = 3000L;
    private long muteDurationMs = 30000L;
    private int muteThreshold = 3;
    private boolean kickOnFlood = false;
    private int kickThreshold = 10;
    private String warningMessage = "&cSlow down! You're sending messages too fast.";

    private boolean commandsEnabled = true;
    private int maxCommandsPerWindow = 15;
    private long commandWindowMs = 5000L;
    /**
     * Command prefixes compared with startsWith against the full message, leading slash included.
     */
    private List<String> commandWhitelist = new ArrayList<String>();

    private List<String> disabledWorlds = new ArrayList<String>();

    public ChatThrottlerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Chat Throttler"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before the listener is registered, so handlers see the configured limits
        // from the first event.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks are restarted around the config read; per-player state such as mutes and
        // violations is kept across a reload.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        chatTimestamps.clear();
        commandTimestamps.clear();
        mutedUntil.clear();
        violationCount.clear();
    }

    private void startTasks() {
        // Cleanup stale timestamps every 30 seconds (async)
        cleanupTask = plugin.scheduler().repeatAsync(600L, 600L, new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, which is why runCleanup locks each deque before
                // pruning it.
                runCleanup();
            }
        });
        // Remove expired mutes every 5 seconds (global/sync)
        unmuteTask = plugin.scheduler().repeatGlobal(100L, 100L, new Runnable() {
            @Override
            public void run() {
                removeExpiredMutes();
            }
        });
    }

    private void stopTasks() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
        if (unmuteTask != null) {
            unmuteTask.cancel();
            unmuteTask = null;
        }
    }

    // ---- Events ----

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // All four maps are cleared for the player, so a rejoining player starts with no window,
        // mute or violations.
        UUID uid = event.getPlayer().getUniqueId();
        chatTimestamps.remove(uid);
        commandTimestamps.remove(uid);
        mutedUntil.remove(uid);
        violationCount.remove(uid);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        if (!chatEnabled) return;

        Player player = event.getPlayer();
        UUID uid = player.getUniqueId();

        // Bypass check
        if (player.hasPermission("performancex.bypass.chatthrottle")) return;

        // Disabled world check
        if (disabledWorlds.contains(player.getWorld().getName())) return;

        // Muted check
        Long muteExpiry = mutedUntil.get(uid);
        // Muted messages are cancelled before the rate check, so they add neither timestamps nor
        // violations.
        if (muteExpiry != null) {
            if (System.currentTimeMillis() < muteExpiry) {
                event.setCancelled(true);
                return;
            }
            // The mute has expired, so the entry is dropped here without waiting for the unmute
            // task, and the message goes on to the normal rate check.
            mutedUntil.remove(uid);
        }

        ArrayDeque<Long> deque = getOrCreateDeque(chatTimestamps, uid);
        long now = System.currentTimeMillis();

        synchronized (deque) {
            // Cleanup may have dropped this deque from the map after it was fetched; run again on
            // the deque the map now holds.
            if (chatTimestamps.get(uid) != deque) {
                onPlayerChat(event);
                return;
            }
            // Evict old timestamps
            while (!deque.isEmpty() && now - deque.peekFirst() > chatWindowMs) {
                // Only timestamps strictly older than the window are dropped: with a 3000 ms
                // window, one stamped at 1000 is still kept at now = 4000.
                deque.pollFirst();
            }

            // The timestamp is added even when the message is rejected, so continued spamming
            // keeps the window full.
            deque.addLast(now);

            // With the defaults, the 6th message within 3000 ms is the first one rejected.
            if (deque.size() > maxMessagesPerWindow) {
                event.setCancelled(true);
                int violations = incrementViolations(uid);

                // Kick on severe flooding
                if (kickOnFlood && violations > kickThreshold) {
                    // The handler may run off the main thread, so the kick is passed to the global
                    // scheduler; the return skips the mute and the warning. With the defaults it
                    // needs kick_on_flood on and an 11th violation.
                    final Player target = player;
                    plugin.scheduler().runGlobal(new Runnable() {
                        @Override
                        public void run() {
                            target.kickPlayer(ChatColor.translateAlternateColorCodes(
                                    '&', warningMessage));
                        }
                    });
                    return;
                }

                // Mute after threshold
                if (violations > muteThreshold) {
                    // With threshold 3, the 4th violation mutes for 30000 ms. Because the count is
                    // not reset, the next violation after the mute expires mutes again.
                    mutedUntil.put(uid, System.currentTimeMillis() + muteDurationMs);
                }

                player.sendMessage(ChatColor.translateAlternateColorCodes(
                        '&', warningMessage));
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // Commands have their own window and limit but no violations, mutes or kicks; a rejected
        // command is only cancelled and warned.
        if (!commandsEnabled) return;

        Player player = event.getPlayer();
        UUID uid = player.getUniqueId();
        String message = event.getMessage();

        // Bypass check
        if (player.hasPermission("performancex.bypass.chatthrottle")) return;

        // Disabled world check
        if (disabledWorlds.contains(player.getWorld().getName())) return;

        // Whitelist check — exempt commands pass through
        for (int i = 0; i < commandWhitelist.size(); i++) {
            // The match is case-sensitive and checked before any timestamp is recorded, so
            // whitelisted commands never fill the window.
            String prefix = commandWhitelist.get(i);
            if (message.startsWith(prefix)) return;
        }

        ArrayDeque<Long> deque = getOrCreateDeque(commandTimestamps, uid);
        long now = System.currentTimeMillis();

        synchronized (deque) {
            // Cleanup may have dropped this deque from the map after it was fetched; run again on
            // the deque the map now holds.
            if (commandTimestamps.get(uid) != deque) {
                onPlayerCommand(event);
                return;
            }
            // Evict old timestamps
            while (!deque.isEmpty() && now - deque.peekFirst() > commandWindowMs) {
                deque.pollFirst();
            }

            deque.addLast(now);

            if (deque.size() > maxCommandsPerWindow) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.translateAlternateColorCodes(
                        '&', warningMessage));
            }
        }
    }

    // ---- Helpers ----

    private void runCleanup() {
        // A single now is taken for the whole pass, so every deque is pruned against the same
        // cutoff.
        long now = System.currentTimeMillis();

        // Clean chat timestamps
        Iterator<Map.Entry<UUID, ArrayDeque<Long>>> chatIt =
                chatTimestamps.entrySet().iterator();
        while (chatIt.hasNext()) {
            Map.Entry<UUID, ArrayDeque<Long>> entry = chatIt.next();
            ArrayDeque<Long> deque = entry.getValue();
            // Removing an emptied deque under its own lock is what makes the handlers compare map
            // identity and retry when they find their deque replaced.
            synchronized (deque) {
                while (!deque.isEmpty() && now - deque.peekFirst() > chatWindowMs) {
                    deque.pollFirst();
                }
                if (deque.isEmpty()) {
                    chatIt.remove();
                }
            }
        }

        // Clean command timestamps
        Iterator<Map.Entry<UUID, ArrayDeque<Long>>> cmdIt =
                commandTimestamps.entrySet().iterator();
        while (cmdIt.hasNext()) {
            Map.Entry<UUID, ArrayDeque<Long>> entry = cmdIt.next();
            ArrayDeque<Long> deque = entry.getValue();
            synchronized (deque) {
                while (!deque.isEmpty() && now - deque.peekFirst() > commandWindowMs) {
                    deque.pollFirst();
                }
                if (deque.isEmpty()) {
                    cmdIt.remove();
                }
            }
        }

        // Clear old violations for offline players
        Iterator<UUID> vcIt = violationCount.keySet().iterator();
        while (vcIt.hasNext()) {
            UUID uid = vcIt.next();
            // A null from getPlayer means the player is not online, so their violation history is
            // discarded.
            if (Bukkit.getPlayer(uid) == null) {
                vcIt.remove();
            }
        }

        // Also remove expired mutes
        removeExpiredMutes();
    }

    /**
     * An entry whose expiry equals now counts as expired, which matches the handler's strict
     * less-than test for an active mute.
     */
    private void removeExpiredMutes() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> it = mutedUntil.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (entry.getValue() <= now) {
                it.remove();
            }
        }
    }

    /**
     * putIfAbsent ensures concurrent callers for the same player end up holding and locking one
     * deque.
     */
    private ArrayDeque<Long> getOrCreateDeque(
            ConcurrentHashMap<UUID, ArrayDeque<Long>> map, UUID uid) {
        ArrayDeque<Long> existing = map.get(uid);
        if (existing != null) return existing;
        ArrayDeque<Long> fresh = new ArrayDeque<Long>();
        ArrayDeque<Long> raced = map.putIfAbsent(uid, fresh);
        return raced != null ? raced : fresh;
    }

    /**
     * Returns the new count, which is 1 on a player's first violation.
     */
    private int incrementViolations(UUID uid) {
        Integer current = violationCount.get(uid);
        int next = (current == null ? 0 : current) + 1;
        violationCount.put(uid, next);
        return next;
    }

    // ---- Config ----

    private void readConfig() {
        // Values go through the validator with the same default that is passed to getInt.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Chat settings
        if (cfg.getConfigurationSection("chat") != null) {
            chatEnabled = cfg.getBoolean("chat.enabled", true);
            maxMessagesPerWindow = v.positiveInt("chat.max_messages",
                    cfg.getInt("chat.max_messages", 5), 5);
            // The window is configured in whole seconds and stored in ms: a value of 3 becomes
            // 3000.
            chatWindowMs = v.positiveInt("chat.window_seconds",
                    cfg.getInt("chat.window_seconds", 3), 3) * 1000L;
            muteDurationMs = v.positiveInt("chat.mute_duration_seconds",
                    cfg.getInt("chat.mute_duration_seconds", 30), 30) * 1000L;
            muteThreshold = v.positiveInt("chat.mute_threshold",
                    cfg.getInt("chat.mute_threshold", 3), 3);
            kickOnFlood = cfg.getBoolean("chat.kick_on_flood", false);
            kickThreshold = v.positiveInt("chat.kick_threshold",
                    cfg.getInt("chat.kick_threshold", 10), 10);
            // The same text is used for chat warnings, command warnings and the kick reason.
            warningMessage = cfg.getString("chat.warning_message",
                    "&cSlow down! You're sending messages too fast.");
        } else {
            // Without the section every chat setting is reset, so a reload that removes it does
            // not keep older values.
            chatEnabled = true;
            maxMessagesPerWindow = 5;
            chatWindowMs = 3000L;
            muteDurationMs = 30000L;
            muteThreshold = 3;
            kickOnFlood = false;
            kickThreshold = 10;
            warningMessage = "&cSlow down! You're sending messages too fast.";
        }

        // Command settings
        if (cfg.getConfigurationSection("commands") != null) {
            commandsEnabled = cfg.getBoolean("commands.enabled", true);
            maxCommandsPerWindow = v.positiveInt("commands.max_commands",
                    cfg.getInt("commands.max_commands", 15), 15);
            commandWindowMs = v.positiveInt("commands.window_seconds",
                    cfg.getInt("commands.window_seconds", 5), 5) * 1000L;
            // A copy is taken so the live list is independent of the config object and can take
            // the fallback entries below.
            commandWhitelist = new ArrayList<String>(
                    cfg.getStringList("commands.whitelist"));
        } else {
            commandsEnabled = true;
            maxCommandsPerWindow = 15;
            commandWindowMs = 5000L;
            commandWhitelist = new ArrayList<String>();
            commandWhitelist.add("/login");
            commandWhitelist.add("/register");
        }

        // Ensure whitelist always has fallback entries
        if (commandWhitelist.isEmpty()) {
            // Even an empty configured whitelist ends up exempting these two prefixes.
            commandWhitelist.add("/login");
            commandWhitelist.add("/register");
        }

        // Disabled worlds
        disabledWorlds = new ArrayList<String>(cfg.getStringList("disabled_worlds"));
    }
}
