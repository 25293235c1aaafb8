// Example host for the Bukkit/Paper stand-in (not the real product): starts one plug-in on the stand-in server.
package examplehost.bukkit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.HostOutput;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

/**
 * Runs a Bukkit plug-in on the stand-in Paper server and prints, one line each, what it logs and sends:
 * {@code [LOG INFO] ...} (server log), {@code [CONSOLE] ...} (sent to the console), {@code [Steve] ...} (sent to
 * player Steve; also {@code [Steve TITLE]}, {@code [Steve ACTIONBAR]}, {@code [Steve KICKED]}), {@code [HOST] ...}
 * (answers of host actions), {@code [INPUT] ...} (the input line). Section-sign colour codes are stripped.
 *
 * <pre>
 * java -cp stub-bukkit.jar:snakeyaml.jar:bungeecord-chat.jar examplehost.bukkit.BukkitExampleHost \
 *      [--root DIR] [--plugin-installed NAME[:VERSION[:MAIN-CLASS]]]... PLUGIN.jar [INPUT-FILE]
 * </pre>
 * Without INPUT-FILE lines are read from standard input. The server root (default {@code ./run}) holds the worlds'
 * folders and plugins/NAME, the plug-in's data folder. {@code --plugin-installed} makes another plug-in count as
 * installed and enabled (with a main class from the class path when one is named). The server starts with the
 * world "world" (spawn 0 64 0, chunks -1..1 loaded); each input line is one tick (then async tasks and tasks they
 * scheduled for the next tick are waited for); end of input disables the plug-in and stops.
 *
 * <p>Input lines ({@code W} = world name, {@code X Y Z} = block coordinates, [...] = optional):
 * <pre>
 * # comment
 * /COMMAND ARGS                   the console runs a command through the command map
 * as NAME /COMMAND ARGS           player NAME runs it (PlayerCommandPreprocessEvent first)
 * tick [N]                        run N ticks (default 1)     tickrate TPS   target tick rate (default 20)
 * lag MS                          sleep MS in every tick (drives TPS/MSPT down)   tps   print TPS and MSPT
 * log LEVEL TEXT                  the server logs TEXT at LEVEL (INFO, WARNING, SEVERE)
 * world W [normal|nether|end]     make a world (WorldLoadEvent)
 * chunk load|unload W CX CZ       ChunkLoadEvent / ChunkUnloadEvent
 * join NAME [W X Y Z]             PlayerJoinEvent          quit NAME   PlayerQuitEvent
 * op NAME | deop NAME             perm NAME NODE true|false   ping NAME MS   gamemode NAME MODE
 * packets NAME COUNT             COUNT serverbound packets through the player's Netty channel
 * move NAME X Y Z                 PlayerMoveEvent          teleport NAME W X Y Z   PlayerTeleportEvent
 * portal NAME nether|end W X Y Z  PlayerPortalEvent        chat NAME TEXT   AsyncPlayerChatEvent
 * death NAME                      PlayerDeathEvent, then the player is back at the world spawn
 * spawn TYPE W X Y Z [COUNT] [REASON] [noai] [named NAME]   an entity of an EntityType (CreatureSpawnEvent etc.; REASON default NATURAL)
 * drop MATERIAL AMOUNT W X Y Z [COUNT]    dropped item stacks (ItemSpawnEvent)
 * kill TYPE W                     EntityDeathEvent for each living entity of that type, which then is removed
 * setblock W X Y Z MATERIAL       set a block (no event)   fill W X Y Z MATERIAL AMOUNT   put items in a container
 * break NAME W X Y Z              BlockBreakEvent          place NAME W X Y Z MATERIAL   BlockPlaceEvent
 * click NAME W X Y Z [left|right] PlayerInteractEvent on that block (default right click)
 * grow W X Y Z MATERIAL           BlockGrowEvent           redstone W X Y Z CURRENT   BlockRedstoneEvent
 * piston extend|retract W X Y Z   BlockPistonExtend/RetractEvent (moves the block in front along +x)
 * flow W X Y Z TX TY TZ           BlockFromToEvent         decay W X Y Z   LeavesDecayEvent
 * physics W X Y Z                 BlockPhysicsEvent        hopper W X Y Z TX TY TZ   InventoryMoveItemEvent
 * explode TYPE W X Y Z [RADIUS]   a TNT/CREEPER...: ExplosionPrimeEvent, then EntityExplodeEvent (blocks in radius)
 * breed TYPE W X Y Z [NAME] [N]   EntityBreedEvent for two adults (bred by player NAME), then the child spawns (BREEDING); N times in one tick
 * shoot NAME [TYPE] [COUNT]       the player launches projectiles (ProjectileLaunchEvent; default ARROW)
 * land W                          flying arrows in W get stuck in blocks     trade W   VillagerAcquireTradeEvent per villager
 * collide W                       VehicleEntityCollisionEvent for each vehicle and living entity within 1.5 blocks
 * repeat N ACTION                 ACTION N times within one tick; each distinct answer is printed once as "Nx answer"
 * burn W X Y Z TICKS              a furnace burns fuel for TICKS (list blocks shows burn=)
 * bed NAME enter|leave            PlayerBedEnterEvent / PlayerBedLeaveEvent     time W TICKS   weather W storm|clear
 * list entities|blocks|gamerules|settings|chunks W     list players     list plugins
 * </pre>
 */
public final class BukkitExampleHost {
    private BukkitExampleHost() {}

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        List<String> options = takeOptions(rest);
        if (rest.isEmpty()) {
            System.err.println("usage: BukkitExampleHost [--root DIR] [--plugin-installed NAME[:VERSION[:MAIN]]]... PLUGIN.jar [INPUT-FILE]");
            System.exit(2);
        }
        File jar = new File(rest.get(0));
        BufferedReader in = rest.size() > 1 ? Files.newBufferedReader(Paths.get(rest.get(1)), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        HostOutput.setSink(System.out::println);
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, BukkitExampleHost.class.getClassLoader());
        PluginDescriptionFile description;
        try (JarFile jarFile = new JarFile(jar); InputStream yml = jarFile.getInputStream(jarFile.getEntry("plugin.yml"))) {
            description = new PluginDescriptionFile(yml);
        }
        runServer(rootOf(options, Paths.get("run")), options, description, jar, loader, in);
        System.exit(0);
    }

    /**
     * Runs the whole host on the plug-in whose plugin.yml is on the class path, with the given input lines and
     * options ({@code --root DIR}, default a new temp dir; {@code --plugin-installed ...}); returns the printed lines.
     */
    public static List<String> run(List<String> inputLines, String... args) throws Exception {
        List<String> options = takeOptions(new ArrayList<>(Arrays.asList(args)));
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        HostOutput.setSink(out::add);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        PluginDescriptionFile description;
        try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(yml);
        }
        File file = new File(loader.loadClass(description.getMain()).getProtectionDomain().getCodeSource().getLocation().toURI());
        Path root = rootOf(options, null);
        if (root == null) root = Files.createTempDirectory("bukkit-host");
        try {
            runServer(root, options, description, file, loader, new BufferedReader(new java.io.StringReader(String.join("\n", inputLines))));
        } finally {
            HostOutput.setSink(System.out::println);
        }
        return new ArrayList<>(out);
    }

    private static List<String> takeOptions(List<String> args) {
        List<String> options = new ArrayList<>();
        while (!args.isEmpty() && args.get(0).startsWith("--")) {
            options.add(args.remove(0));
            if (!args.isEmpty()) options.add(args.remove(0));
        }
        return options;
    }

    private static Path rootOf(List<String> options, Path otherwise) {
        int i = options.indexOf("--root");
        return i >= 0 && i + 1 < options.size() ? Paths.get(options.get(i + 1)) : otherwise;
    }

    private static void runServer(Path root, List<String> options, PluginDescriptionFile description, File file,
                                  ClassLoader loader, BufferedReader input) throws Exception {
        File plugins = root.resolve("plugins").toFile();
        plugins.mkdirs();
        writeBStatsConfig(new File(plugins, "bStats/config.yml"));
        HandlerList.unregisterAll();
        CraftServer server = new CraftServer(root.toFile());
        server.getLogger().info("Starting minecraft server version " + server.getMinecraftVersion());
        CraftWorld world = server.createWorld("world", World.Environment.NORMAL);
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) world.loadChunk(x, z, true);

        List<JavaPlugin> loaded = new ArrayList<>();
        for (int i = 0; i + 1 < options.size(); i += 2) {
            if (!options.get(i).equals("--plugin-installed")) continue;
            String[] parts = options.get(i + 1).split(":");
            String main = parts.length > 2 ? parts[2] : InstalledPlugin.class.getName();
            PluginDescriptionFile installed = new PluginDescriptionFile(parts[0], parts.length > 1 ? parts[1] : "1.0.0", main);
            loaded.add(JavaPluginLoader.create(Class.forName(main, true, loader), server, installed, new File(plugins, parts[0]), file, loader));
        }
        Class<?> mainClass = Class.forName(description.getMain(), true, loader);
        loaded.add(JavaPluginLoader.create(mainClass, server, description, new File(plugins, description.getName()), file, loader));
        for (JavaPlugin p : loaded) server.getCraftPluginManager().addPlugin(p);
        for (JavaPlugin p : loaded) {
            server.getLogger().info("Loading " + p.getDescription().getFullName());
            p.onLoad();
        }
        for (JavaPlugin p : loaded) server.getPluginManager().enablePlugin(p);
        server.getLogger().info("Done! For help, type \"help\"");
        settle(server);

        BukkitHostActions actions = new BukkitHostActions(server);
        String line;
        while ((line = input.readLine()) != null && server.isRunning()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            HostOutput.print("INPUT", line);
            try {
                if (!actions.handle(line)) server.tick();
            } catch (RuntimeException e) {
                HostOutput.print("HOST", "error: " + e);
            }
            settle(server);
        }
        server.getLogger().info("Stopping server");
        server.getPluginManager().disablePlugins();
        for (CraftPlayer p : new ArrayList<>(actions.onlinePlayers())) server.quit(p);
        server.getCraftScheduler().shutdown(5000);
        HostOutput.print("HOST", "stopped");
    }

    /** Lets async tasks finish and runs the one-shot tasks they queued for the next tick. */
    static void settle(CraftServer server) {
        for (int i = 0; i < 20; i++) {
            server.getCraftScheduler().awaitAsyncIdle(5000);
            if (!server.getCraftScheduler().hasPendingOneShot()) return;
            server.tick();
        }
    }

    /** bStats is switched off for runs, so that nothing is sent out (as a server owner does in plugins/bStats/config.yml). */
    private static void writeBStatsConfig(File config) throws IOException {
        if (config.exists()) return;
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("enabled: false\nserverUuid: " + java.util.UUID.randomUUID() + "\nlogFailedRequests: true\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A plug-in that is only "installed": it has a name and version and is enabled. */
    public static final class InstalledPlugin extends JavaPlugin {}

    static Location at(World world, String x, String y, String z) {
        return new Location(world, Double.parseDouble(x), Double.parseDouble(y), Double.parseDouble(z));
    }

    static String describe(Block b) { return b.getType() + " at " + b.getX() + " " + b.getY() + " " + b.getZ(); }

    static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("unknown material " + name);
        return m;
    }

    static World world(String name) {
        World w = Bukkit.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }
}
