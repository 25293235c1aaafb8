/*
 * Cancels player commands that match a configured regex or that repeat before a per-command
 * cooldown has passed, and sends the configured message when it does. readConfig fills the bypass
 * permission, message, disabled worlds, cooldowns and patterns, which onCommand then reads for
 * each command event. Per-player last-use times live in a concurrent map that onCommand writes,
 * onQuit prunes, and a repeating async task sweeps of offline players. Enabling reads config
 * before registering the listener and starting the sweep.
 */
package dev.belrirex.performancex.modules.commandthrottler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Blocks commands based on patterns and/or cooldown timings.
 */
public final class CommandThrottlerModule extends AbstractModule implements Listener {
    public static final String ID = "command-throttler";

    private String bypassPermission;
    /**
     * Keys are lowercased command labels; values are milliseconds converted from configured
     * seconds.
     */
    private final Map<String, Long> cooldownsMs = new HashMap<>();
    private final List<Pattern> blockedPatterns = new ArrayList<>();
    private String blockedMessage;
    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * Concurrent maps because the async cleanup task removes entries while event handlers read and
     * write them.
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<String, Long>> lastUsed =
            new ConcurrentHashMap<UUID, ConcurrentHashMap<String, Long>>();

    private TaskHandle cleanupTask;

    public CommandThrottlerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Command Throttler";
    }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startCleanupTask();
    }

    @Override
    public void reload() {
        // Stopping first keeps a single cleanup task running after each reload.
        stopCleanupTask();
        readConfig();
        startCleanupTask();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopCleanupTask();
        // Clearing history means a re-enabled module starts with no active cooldowns.
        lastUsed.clear();
    }

    private void startCleanupTask() {
        cleanupTask = plugin.scheduler().repeatAsync(600L, 600L, new Runnable() {
            @Override
            public void run() {
                // Iterates a snapshot of the keys and drops players who are no longer online.
                for (UUID uid : new ArrayList<UUID>(lastUsed.keySet())) {
                    if (Bukkit.getPlayer(uid) == null) lastUsed.remove(uid);
                }
            }
        });
    }

    private void stopCleanupTask() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lastUsed.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player p = event.getPlayer();
        // World names are lowercased here and in readConfig, so matching ignores case.
        if (disabledWorlds.contains(p.getWorld().getName().toLowerCase())) return;
        // A null or empty permission turns bypass off for everyone.
        if (bypassPermission != null && !bypassPermission.isEmpty()
                && p.hasPermission(bypassPermission)) return;

        String msg = event.getMessage();
        // Takes the first whitespace-separated word without a leading slash and lowercases it,
        // e.g. "/Tp  Steve" gives "tp".
        String cmd = msg.startsWith("/") ? msg.substring(1).split("\\s+")[0].toLowerCase()
                : msg.split("\\s+")[0].toLowerCase();

        for (Pattern pat : blockedPatterns) {
            // Patterns are searched anywhere in the full raw message, slash and arguments
            // included; a blocked command returns before the cooldown check and records no use.
            if (pat.matcher(msg).find()) {
                event.setCancelled(true);
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', blockedMessage));
                return;
            }
        }

        Long cooldownMs = cooldownsMs.get(cmd);
        if (cooldownMs == null) return;

        long now = System.currentTimeMillis();
        ConcurrentHashMap<String, Long> playerMap = lastUsed.computeIfAbsent(
                p.getUniqueId(), k -> new ConcurrentHashMap<String, Long>());
        Long last = playerMap.get(cmd);
        // With a 5000 ms cooldown and a last use at 10000, a command at 14000 is cancelled and
        // 15000 is allowed; a cancelled try does not reset the timer.
        if (last == null || now - last >= cooldownMs) {
            playerMap.put(cmd, now);
        } else {
            event.setCancelled(true);
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', blockedMessage));
        }
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        bypassPermission = cfg.getString("bypass_permission", "performancex.bypass.commandlimit");
        blockedMessage = cfg.getString("blocked_message", "&cThat command is rate-limited.");

        // Each collection is cleared before refilling, so reload replaces old settings instead of
        // merging.
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }

        cooldownsMs.clear();
        ConfigurationSection cd = cfg.getConfigurationSection("cooldowns");
        if (cd != null) {
            for (String key : cd.getKeys(false)) {
                // Values of zero or below become 1 second; seconds become milliseconds, so 3 is
                // stored as 3000.
                long raw = cd.getLong(key, 1L);
                if (raw <= 0L) {
                    plugin.getLogger().warning("[CommandThrottler] cooldown '" + key
                            + "' must be > 0, using 1s");
                    raw = 1L;
                }
                cooldownsMs.put(key.toLowerCase(), raw * 1000L);
            }
        }

        blockedPatterns.clear();
        for (String raw : cfg.getStringList("blocked_patterns")) {
            // A pattern that fails to compile is logged and skipped, so the remaining patterns
            // still load.
            try {
                blockedPatterns.add(Pattern.compile(raw));
            } catch (Exception e) {
                plugin.getLogger().warning("[CommandThrottler] Invalid blocked_pattern '"
                        + raw + "': " + e.getMessage());
            }
        }
    }
}
