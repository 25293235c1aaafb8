// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.Location;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The running server: worlds, players, plug-ins, scheduler, commands, console, and the tick loop.
 * Ticks run on the thread that created the server (the main thread). Tick time is measured; the
 * wait between ticks is not slept but counted: a tick takes max(measured time, 1000 / tick rate) ms,
 * so TPS is 20 unless ticks are slower than 50 ms (see setTickRate, setTickDelay).
 */
public class CraftServer implements Server {
    private static final String MINECRAFT_VERSION = "1.21.1";

    private final File root;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Thread mainThread = Thread.currentThread();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final CraftPluginManager pluginManager;
    private final CraftScheduler scheduler;
    private final CraftServicesManager servicesManager = new CraftServicesManager();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> onlinePlayers = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> knownPlayers = new LinkedHashMap<>();
    private int viewDistance = 10;
    private int simulationDistance = 10;
    private int maxPlayers = 20;
    private boolean running = true;

    private long currentTick;
    private double tickRate = 20.0;
    private long tickDelayMillis;
    private final long[] tickNanos = new long[100];
    private final long[] intervalNanos = new long[100];
    private int sampled;
    private int nextSlot;

    public CraftServer(File root) {
        this.root = root;
        // As on CraftBukkit the server log also reaches the root logger's handlers; its default console printer
        // is dropped, since the handler below prints.
        Logger rootLogger = Logger.getLogger("");
        for (Handler h : rootLogger.getHandlers()) if (h instanceof ConsoleHandler) rootLogger.removeHandler(h);
        logger.setUseParentHandlers(true);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.setLevel(Level.ALL);
        Handler handler = new ConsoleHandler() {
            @Override public void publish(LogRecord record) {
                String msg = record.getMessage();
                if (record.getParameters() != null && msg != null) {
                    try { msg = java.text.MessageFormat.format(msg, record.getParameters()); } catch (IllegalArgumentException ignored) {}
                }
                HostOutput.print("LOG " + record.getLevel().getName(), msg);
                if (record.getThrown() != null) HostOutput.print("LOG " + record.getLevel().getName(), stackTrace(record.getThrown()));
            }
        };
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
        this.pluginManager = new CraftPluginManager(this, commandMap);
        this.scheduler = new CraftScheduler(logger);
        Bukkit.setServer(null);
        Bukkit.setServer(this);
        registerServerCommands();
    }

    /** The vanilla/Spigot console commands plug-ins dispatch: stop, restart (no restart script: stops), save-all. */
    private void registerServerCommands() {
        for (String name : new String[] {"stop", "restart", "save-all"}) {
            commandMap.register("minecraft", new org.bukkit.command.Command(name) {
                @Override public boolean execute(CommandSender sender, String label, String[] args) {
                    if (name.equals("save-all")) {
                        for (CraftWorld w : worlds.values()) w.save();
                        sender.sendMessage("Saved the game");
                    } else {
                        logger.info("Stopping the server");
                        shutdown();
                    }
                    return true;
                }
            });
        }
    }

    private static String stackTrace(Throwable t) {
        java.io.StringWriter sw = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(sw));
        return sw.toString().trim();
    }

    public File getRoot() { return root; }

    /* ------------------------------------------------------------- identity */
    @Override public String getName() { return "Paper"; }
    @Override public String getVersion() { return "git-Paper-stand-in (MC: " + MINECRAFT_VERSION + ")"; }
    @Override public String getBukkitVersion() { return MINECRAFT_VERSION + "-R0.1-SNAPSHOT"; }
    @Override public String getMinecraftVersion() { return MINECRAFT_VERSION; }
    @Override public Logger getLogger() { return logger; }
    /**
     * Always false here; the real server reports its online-mode setting.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public int getMaxPlayers() { return maxPlayers; }
    @Override public File getUpdateFolderFile() { return new File(new File(root, "plugins"), "update"); }

    /* ------------------------------------------------------------- worlds */
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    /**
     * Case-sensitive here: CraftBukkit keys worlds by lower-cased name, so its lookup ignores
     * case, while in this stub "World" and "world" are different names.
     */
    @Override public World getWorld(String name) { return worlds.get(name); }

    @Override public World getWorld(UUID uid) {
        for (CraftWorld w : worlds.values()) if (w.getUID().equals(uid)) return w;
        return null;
    }

    /** Creates (or returns) the world of that name and fires WorldLoadEvent for a new one. */
    public CraftWorld createWorld(String name, World.Environment environment) {
        CraftWorld w = worlds.get(name);
        if (w != null) return w;
        w = new CraftWorld(this, name, environment, new File(root, name));
        worlds.put(name, w);
        pluginManager.callEvent(new WorldLoadEvent(w));
        return w;
    }

    @Override public Entity getEntity(UUID uuid) {
        for (CraftWorld w : worlds.values()) {
            CraftEntity e = w.entityById(uuid);
            if (e != null && e.isValid()) return e;
        }
        return null;
    }

    /* ------------------------------------------------------------- players */
    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(new ArrayList<>(onlinePlayers.values())); }

    @Override public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        // The first prefix match in join order wins here. CraftBukkit instead returns the match
        // whose name is closest in length to the query: with "Steve" and "St" online, joined in
        // that order, "S" gives "Steve" here but "St" there.
        for (CraftPlayer p : onlinePlayers.values()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) return p;
        return null;
    }

    @Override public Player getPlayerExact(String name) {
        for (CraftPlayer p : onlinePlayers.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public Player getPlayer(UUID id) {
        for (CraftPlayer p : onlinePlayers.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /**
     * Returns null for a UUID that playerFor has never seen. The real getOfflinePlayer never
     * returns null and makes a new offline player instead.
     */
    @Override public OfflinePlayer getOfflinePlayer(UUID id) { return knownPlayers.get(id); }

    /** The player object of that name: the same one across joins. */
    public CraftPlayer playerFor(String name, CraftWorld world) {
        // A Bedrock player coming through Geyser/Floodgate has Floodgate's "." name prefix and a UUID whose upper half is 0.
        UUID id = name.startsWith(".") ? new UUID(0L, name.hashCode() & 0xFFFFFFFFL)
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        CraftPlayer p = knownPlayers.get(id);
        if (p == null) {
            p = new CraftPlayer(world, id, name);
            knownPlayers.put(id, p);
        }
        return p;
    }

    /** A player joins at the given place: fires PlayerJoinEvent, then shows the join message. */
    public CraftPlayer join(String name, Location at) {
        CraftPlayer p = playerFor(name, (CraftWorld) at.getWorld());
        if (p.isOnline()) return p;
        p.moveTo(at);
        p.setOnline(true);
        ((CraftWorld) p.getWorld()).addEntity(p);
        onlinePlayers.put(name, p);
        PlayerJoinEvent event = new PlayerJoinEvent(p, "\u00A7e" + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) announce(event.getJoinMessage());
        return p;
    }

    /** A player leaves: fires PlayerQuitEvent, shows the quit message, removes the player from its world. */
    public void quit(CraftPlayer p) {
        if (!p.isOnline()) return;
        PlayerQuitEvent event = new PlayerQuitEvent(p, "\u00A7e" + p.getName() + " left the game");
        pluginManager.callEvent(event);
        onlinePlayers.remove(p.getName());
        ((CraftWorld) p.getWorld()).forgetEntity(p);
        p.setOnline(false);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) announce(event.getQuitMessage());
    }

    /** Chat: AsyncPlayerChatEvent is fired off the main thread (as the network thread does); unless cancelled the line is logged. */
    public void chat(CraftPlayer p, String message) {
        Set<Player> recipients = new LinkedHashSet<>(onlinePlayers.values());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, message, recipients);
        Thread chatThread = new Thread(() -> pluginManager.callEvent(event), "Async Chat Thread - " + p.getName());
        chatThread.start();
        try { chatThread.join(10_000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (event.isCancelled()) return;
        // The line is only logged and no recipient gets a message, whereas the real server sends
        // the formatted line to each player left in the recipient set.
        logger.info(String.format(event.getFormat(), p.getDisplayName(), event.getMessage()));
    }

    private void announce(String message) {
        for (CraftPlayer online : onlinePlayers.values()) online.sendMessage(message);
        logger.info(message);
    }

    /* ------------------------------------------------------------- services */
    @Override public PluginManager getPluginManager() { return pluginManager; }
    public CraftPluginManager getCraftPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    public CraftScheduler getCraftScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    /** Paper: the server's command map (reached by reflection). */
    public SimpleCommandMap getCommandMap() { return commandMap; }

    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + commandMap.getCommand(commandLine.split(" ")[0]), ex);
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override public int broadcastMessage(String message) {
        int count = 0;
        for (CraftPlayer p : onlinePlayers.values()) { p.sendMessage(message); count++; }
        console.sendMessage(message);
        return count;
    }

    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    @Override public int getViewDistance() { return viewDistance; }
    @Override public int getSimulationDistance() { return simulationDistance; }
    public void setViewDistance(int d) { viewDistance = d; }
    public void setSimulationDistance(int d) { simulationDistance = d; }

    /* Ticks between spawn attempts per category (vanilla defaults); the setters are reached by reflection. */
    private final Map<String, Integer> ticksPerSpawns = new LinkedHashMap<>();
    {
        for (String category : new String[] {"monster", "animal", "water", "ambient", "water-ambient", "water-underground"}) {
            ticksPerSpawns.put(category, category.equals("animal") ? 400 : 1);
        }
    }
    public int getTicksPerMonsterSpawns() { return ticksPerSpawns.get("monster"); }
    public void setTicksPerMonsterSpawns(int ticks) { ticksPerSpawns.put("monster", ticks); }
    public int getTicksPerAnimalSpawns() { return ticksPerSpawns.get("animal"); }
    public void setTicksPerAnimalSpawns(int ticks) { ticksPerSpawns.put("animal", ticks); }
    public int getTicksPerWaterSpawns() { return ticksPerSpawns.get("water"); }
    public void setTicksPerWaterSpawns(int ticks) { ticksPerSpawns.put("water", ticks); }
    public int getTicksPerAmbientSpawns() { return ticksPerSpawns.get("ambient"); }
    public void setTicksPerAmbientSpawns(int ticks) { ticksPerSpawns.put("ambient", ticks); }
    public int getTicksPerWaterAmbientSpawns() { return ticksPerSpawns.get("water-ambient"); }
    public void setTicksPerWaterAmbientSpawns(int ticks) { ticksPerSpawns.put("water-ambient", ticks); }
    public int getTicksPerWaterUndergroundCreatureSpawns() { return ticksPerSpawns.get("water-underground"); }
    public void setTicksPerWaterUndergroundCreatureSpawns(int ticks) { ticksPerSpawns.put("water-underground", ticks); }
    public Map<String, Integer> ticksPerSpawns() { return ticksPerSpawns; }

    /**
     * Only clears the running flag. Unlike the real shutdown, no plug-ins are disabled, no worlds
     * are saved and no players are kicked here.
     */
    @Override public void shutdown() { running = false; }
    public boolean isRunning() { return running; }

    @Override public Object foliaScheduler(String kind) {
        try {
            return Class.forName("io.papermc.paper.threadedregions.FoliaSchedulers").getMethod("get", String.class).invoke(null, kind);
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException("Not a Folia server");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ------------------------------------------------------------- ticks */
    public long getCurrentTick() { return currentTick; }
    public void setTickRate(double ticksPerSecond) { this.tickRate = ticksPerSecond; }
    public double getTickRate() { return tickRate; }
    public void setTickDelay(long millis) { this.tickDelayMillis = millis; }

    /** One server tick: scheduler, entity ageing and despawns, then time of day. */
    public void tick() {
        long start = System.nanoTime();
        currentTick++;
        scheduler.heartbeat(currentTick);
        for (CraftWorld w : new ArrayList<>(worlds.values())) w.tick();
        if (tickDelayMillis > 0) {
            try { Thread.sleep(tickDelayMillis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        long took = System.nanoTime() - start;
        long interval = Math.max(took, (long) (1_000_000_000L / tickRate));
        tickNanos[nextSlot] = took;
        intervalNanos[nextSlot] = interval;
        nextSlot = (nextSlot + 1) % tickNanos.length;
        sampled = Math.min(sampled + 1, tickNanos.length);
    }

    /** Paper: TPS over the last 1, 5 and 15 minutes (here: over the sampled ticks, at most 100). */
    @Override public double[] getTPS() {
        double tps = 20.0;
        if (sampled > 0) {
            long sum = 0;
            for (int i = 0; i < sampled; i++) sum += intervalNanos[i];
            tps = Math.min(20.0, 1_000_000_000.0 * sampled / sum);
        }
        return new double[] {tps, tps, tps};
    }

    /** Paper: mean milliseconds per tick over the sampled ticks. */
    @Override public double getAverageTickTime() {
        if (sampled == 0) return 0;
        long sum = 0;
        for (int i = 0; i < sampled; i++) sum += tickNanos[i];
        return sum / (double) sampled / 1_000_000.0;
    }

    public CraftConsoleCommandSender console() { return console; }
}
