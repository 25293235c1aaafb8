// Stand-in for Minecraft (not the real game).
package net.minecraft.server;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.storage.LevelResource;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * The server: its worlds, players, directory and a queue of tasks run on its own thread at the
 * start of each tick.
 */
public class MinecraftServer {

    /** Older game versions hand the directory out as a File, newer as a Path: this serves both. */
    public static final class ServerDirectory extends File {
        ServerDirectory(File dir) { super(dir.getPath()); }
        public File toFile() { return this; }
    }

    private final File serverDirectory;
    private final Consumer<String> console;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private volatile boolean running = true;
    private int tickCount;
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public MinecraftServer(File serverDirectory, Consumer<String> console) {
        this.serverDirectory = serverDirectory;
        this.console = console;
    }

    public ServerLevel createLevel(String name) {
        ResourceKey<Level> key = ResourceKey.create(net.minecraft.resources.ResourceLocation.parse(name));
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    /** The first world made. */
    public ServerLevel overworld() { return levels.values().iterator().next(); }
    public int getViewDistance() { return viewDistance; }
    public void setViewDistance(int chunks) { viewDistance = chunks; }
    public int getSimulationDistance() { return simulationDistance; }
    public void setSimulationDistance(int chunks) { simulationDistance = chunks; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerDirectory getServerDirectory() { return new ServerDirectory(serverDirectory); }
    public Path getWorldPath(LevelResource resource) { return serverDirectory.toPath().resolve("world").resolve(resource.getId()).normalize(); }
    public boolean isRunning() { return running; }
    /** The example hosts run a dedicated server. */
    public boolean isDedicatedServer() { return true; }
    /** Ticks run so far (read by reflection by the Fabric monitor). */
    public int getTickCount() { return tickCount; }

    public void sendSystemMessage(Component message) { console.accept(message.getString()); }

    /** Queues the task for the server thread. */
    public void execute(Runnable task) {
        synchronized (pending) { pending.add(task); }
    }

    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        console.accept("Saved the game");
        return true;
    }

    public void halt(boolean waitForShutdown) {
        console.accept("Server halted");
        running = false;
    }

    /** One tick: queued tasks, then every entity and block entity of every world. */
    public void tickServer() {
        tickCount++;
        while (true) {
            Runnable task;
            synchronized (pending) { task = pending.poll(); }
            if (task == null) break;
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            level.tick(tickCount);
            for (Entity entity : level.getAllEntities()) entity.tick();
            for (BlockEntity be : level.blockEntities()) if (be instanceof HopperBlockEntity hopper) hopper.tick();
        }
    }
}
