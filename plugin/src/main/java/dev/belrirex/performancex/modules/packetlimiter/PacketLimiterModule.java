/*
 * Counts each player's incoming packets in fixed time windows and warns or kicks players who
 * exceed the configured limit, while still passing every packet on. A PxPacketHandler is inserted
 * into each player's Netty pipeline before the handler named packet_handler; the channel is
 * reached by walking reflective fields from the player handle. A repeating async task zeroes all
 * counters once per window, and over-limit packets go to handleThrottle, which applies a
 * per-player cooldown and schedules the message or kick on the global scheduler. readConfig runs
 * on enable and reload, but the reset period is fixed when onEnable schedules the task.
 */
package dev.belrirex.performancex.modules.packetlimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Monitors incoming packets per player per configured time window.
 * When a player's packet count exceeds the configured threshold,
 * a warning or kick is issued; the packet itself is still passed on.
 *
 * <p>Implementation injects a handler into the Netty pipeline, locating the
 * channel via reflection. If injection fails (unsupported version) the
 * player is simply left unmonitored rather than crashing the plugin.
 */
public final class PacketLimiterModule extends AbstractModule implements Listener {

    public static final String ID = "packet-limiter";

    /**
     * Limit per window, read from the packets_per_second key; it equals a per-second limit only
     * when window_ms is 1000.
     */
    private int               packetsPerWindow;
    private long              windowMs;
    /**
     * Any value other than "kick" (case-insensitive) results in a warning.
     */
    private String            action;         // "warn" | "kick"
    private String            warnMessage;
    private String            kickMessage;
    /**
     * Minimum gap in milliseconds between two warnings or kicks aimed at the same player.
     */
    private long              warnCooldownMs;
    /**
     * An empty string turns the bypass off, so every player can be throttled.
     */
    private String            bypassPermission;
    /**
     * Held in lowercase and matched against the lowercased world name.
     */
    private final Set<String> disabledWorlds  = new HashSet<String>();
    /**
     * Class-name substrings; guarded by its own monitor because Netty threads read it while
     * readConfig replaces its contents.
     */
    private final List<String> excludedPackets = new ArrayList<String>();

    /** Per-player packet count for the current window. */
    private final ConcurrentHashMap<UUID, AtomicInteger> packetCounts = new ConcurrentHashMap<UUID, AtomicInteger>();
    /** Per-player warning cooldown timestamps. */
    private final ConcurrentHashMap<UUID, AtomicLong>    lastWarn     = new ConcurrentHashMap<UUID, AtomicLong>();
    /** Metrics. */
    private final AtomicLong throttleCount = new AtomicLong(0);

    private TaskHandle resetTask;

    public PacketLimiterModule(final PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()         { return ID; }
    @Override public String displayName(){ return "Packet Limiter"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // Join events only cover later logins, so players already online are injected here; the
        // duplicate check in injectPlayer makes a repeat call harmless.
        for (Player p : Bukkit.getOnlinePlayers()) injectPlayer(p);

        // Reset counts each window
        long windowTicks = Math.max(1L, windowMs / 50L);
        // Converts milliseconds to ticks at 50 ms per tick: 1000 ms gives 20 ticks, and 30 ms
        // gives 0, raised to 1. Counters are zeroed rather than removed so each handler keeps
        // using the same AtomicInteger.
        resetTask = plugin.scheduler().repeatAsync(windowTicks, windowTicks, new Runnable() {
            @Override public void run() { for (AtomicInteger c : packetCounts.values()) c.set(0); }
        });
    }

    @Override
    public void reload() {
        // Rereads values only; the reset task keeps the period computed in onEnable.
        readConfig();
    }

    @Override
    protected void onDisable() throws Exception {
        // The listener is unregistered first so no join can inject a new handler while teardown
        // runs.
        HandlerList.unregisterAll(this);
        if (resetTask != null) { resetTask.cancel(); resetTask = null; }
        for (Player p : Bukkit.getOnlinePlayers()) removeHandler(p);
        packetCounts.clear();
        lastWarn.clear();
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        injectPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Dropping the player's state keeps both maps limited to online players; getCounter
        // creates a fresh counter if they return.
        packetCounts.remove(id);
        lastWarn.remove(id);
        removeHandler(event.getPlayer());
    }

    /**
     * Counts every over-limit packet, including those whose warning was suppressed by the
     * cooldown.
     */
    public long getThrottleCount() { return throttleCount.get(); }

    // ------------------------------------------------------------------
    // Netty injection
    // ------------------------------------------------------------------

    private void injectPlayer(final Player player) {
        try {
            Object channel = getChannel(player);
            if (channel == null) return;
            Class<?> channelClass = channel.getClass();
            Object pipeline = channelClass.getMethod("pipeline").invoke(channel);
            Class<?> pipelineClass = pipeline.getClass();

            // Check if already present
            try {
                // A non-null handler under this name means the player is already injected, which
                // prevents double counting.
                Object existing = pipelineClass.getMethod("get", String.class).invoke(pipeline, "px_packet_limiter");
                if (existing != null) return;
            } catch (Throwable ignored) {}

            final UUID uid = player.getUniqueId();

            // Bails out before the handler is built if the Netty handler class cannot be loaded.
            try { Class.forName("io.netty.channel.ChannelDuplexHandler"); }
            catch (ClassNotFoundException e) { return; } // Netty not available

            final PxPacketHandler handler = new PxPacketHandler(uid);

            // addBefore fails when no handler named packet_handler exists; that error is swallowed
            // like any other, leaving the player unmonitored.
            pipelineClass.getMethod("addBefore", String.class, String.class,
                    Class.forName("io.netty.channel.ChannelHandler"))
                    .invoke(pipeline, "packet_handler", "px_packet_limiter", handler);

        } catch (Throwable ignored) {
            // Injection failed — degrade gracefully, don't crash
        }
    }

    private void removeHandler(final Player player) {
        try {
            Object channel = getChannel(player);
            if (channel == null) return;
            Object pipeline = channel.getClass().getMethod("pipeline").invoke(channel);
            try {
                // Netty's remove-by-name throws when the name is absent, so presence is checked
                // first.
                Object h = pipeline.getClass().getMethod("get", String.class).invoke(pipeline, "px_packet_limiter");
                if (h != null) pipeline.getClass().getMethod("remove", String.class).invoke(pipeline, "px_packet_limiter");
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    /**
     * Each hop tries several candidate field names in order, and a null at any hop ends the walk
     * with null.
     */
    private Object getChannel(final Player player) {
        try {
            // player -> server-side player handle (getHandle)
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            // handle -> packet listener / player connection
            Object conn = findField(handle, "connection", "playerConnection", "b");
            if (conn == null) return null;
            // packet listener -> network connection
            Object nm = findField(conn, "connection", "networkManager", "h", "a");
            if (nm == null) return null;
            // network connection -> Netty channel
            return findField(nm, "channel", "k");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Each name is looked up in the class and then in its superclasses, and the first field found
     * is returned even if its value is null, without trying later names. Example: if "connection"
     * exists but holds null, "playerConnection" is never tried.
     */
    private Object findField(Object obj, String... names) {
        if (obj == null) return null;
        for (String name : names) {
            Class<?> c = obj.getClass();
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(obj);
                } catch (Throwable ignored) {
                    c = c.getSuperclass();
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Inner handler
    // ------------------------------------------------------------------

    /** Wraps our counting logic inside a Netty-compatible duplex handler. */
    public final class PxPacketHandler extends ChannelDuplexHandler {
        private final UUID uid;

        PxPacketHandler(final UUID uid) { this.uid = uid; }

        @Override
        public void channelRead(final ChannelHandlerContext ctx,
                                final Object msg) throws Exception {
            // The handler stays installed while the module is disabled but counts nothing.
            if (isEnabled()) {
                // Check exclusions
                String cls = msg.getClass().getName();
                boolean excluded = false;
                synchronized (excludedPackets) {
                    for (String ex : excludedPackets) {
                        // Matching is by substring, so an entry such as "KeepAlive" excludes every
                        // class whose name contains it.
                        if (cls.contains(ex)) { excluded = true; break; }
                    }
                }
                if (!excluded) {
                    AtomicInteger counter = getCounter(uid);
                    // With a limit of 500, the 501st packet and every later one in the same window
                    // reaches the throttle checks.
                    if (counter.incrementAndGet() > packetsPerWindow) {
                        Player p = Bukkit.getPlayer(uid);
                        if (p != null && !isWorldDisabled(p.getWorld().getName().toLowerCase())) {
                            if (bypassPermission.isEmpty() || !p.hasPermission(bypassPermission)) {
                                handleThrottle(p, uid);
                            }
                        }
                    }
                }
            }
            // Forwarding happens on every path, so throttling never drops a packet.
            super.channelRead(ctx, msg);
        }
    }

    /**
     * Runs on a Netty thread. The stored timestamp starts at 0, so the first over-limit packet
     * always passes the cooldown. Example: with a 5000 ms cooldown and a warning at t=10000, an
     * over-limit packet at t=12000 gives 2000 < 5000 and returns silently.
     */
    void handleThrottle(final Player player, final UUID uid) {
        throttleCount.incrementAndGet();
        long now = System.currentTimeMillis();
        AtomicLong lw = lastWarn.computeIfAbsent(uid, new java.util.function.Function<UUID, AtomicLong>() {
            @Override public AtomicLong apply(final UUID k) { return new AtomicLong(0); }
        });
        if (now - lw.get() < warnCooldownMs) return;
        lw.set(now);

        final String msg = "kick".equalsIgnoreCase(action) ? kickMessage : warnMessage;
        final boolean doKick = "kick".equalsIgnoreCase(action);
        // The kick or message runs on the global scheduler rather than the network thread, and the
        // online check covers a player who left before it ran.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override public void run() {
                if (!player.isOnline()) return;
                String colored = ChatColor.translateAlternateColorCodes('&', msg);
                if (doKick) player.kickPlayer(colored);
                else        player.sendMessage(colored);
            }
        });
    }

    /**
     * The counter is created on the first packet after join, or after the onQuit removal.
     */
    AtomicInteger getCounter(final UUID uid) {
        return packetCounts.computeIfAbsent(uid, new java.util.function.Function<UUID, AtomicInteger>() {
            @Override public AtomicInteger apply(final UUID k) { return new AtomicInteger(0); }
        });
    }

    int getPacketsPerWindow() { return packetsPerWindow; }
    List<String> getExcludedPackets() { return excludedPackets; }
    /**
     * The caller must pass a lowercase name, since entries are stored lowercased.
     */
    boolean isWorldDisabled(final String name) { return disabledWorlds.contains(name); }

    // ------------------------------------------------------------------
    // Config
    // ------------------------------------------------------------------

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // The defaults given to cfg and to the validator are the same value for each numeric
        // setting.
        packetsPerWindow = v.positiveInt("packets_per_second", cfg.getInt("packets_per_second", 500), 500);
        windowMs         = v.positiveLong("window_ms", cfg.getLong("window_ms", 1000L), 1000L);
        action           = cfg.getString("action", "warn");
        warnMessage      = cfg.getString("warn_message", "&eYou are sending too many packets.");
        kickMessage      = cfg.getString("kick_message", "&cKicked: packet flood detected.");
        warnCooldownMs   = v.positiveLong("warn_cooldown_ms", cfg.getLong("warn_cooldown_ms", 5000L), 5000L);
        bypassPermission = cfg.getString("bypass_permission", "performancex.bypass.packetlimit");

        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }

        List<String> newExcluded = cfg.getStringList("excluded_packets");
        // Clearing and refilling under the lock means a handler never sees a half-filled list.
        synchronized (excludedPackets) {
            excludedPackets.clear();
            excludedPackets.addAll(newExcluded);
        }
    }
}
