// Stand-in for the Sponge server (Sponge host): the plainest working game behind the API, see README "Stand-ins".
package examplehost.sponge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.spongepowered.api.Game;
import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.Server;
import org.spongepowered.api.event.EventManager;
import org.spongepowered.api.plugin.PluginManager;
import org.spongepowered.api.scheduler.Scheduler;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.api.world.server.WorldManager;
import org.spongepowered.plugin.PluginContainer;

/** Game, server, world manager and plug-in manager in one: worlds, players, a tick loop at a set rate, output. */
public final class HostServer implements Game, Server, WorldManager, PluginManager {

    private final Path gameDirectory;
    private final Consumer<String> sink;
    final HostEventManager events = new HostEventManager(this);
    final HostScheduler scheduler = new HostScheduler(this);
    final HostCommands commands = new HostCommands(this);
    final Map<ResourceKey, HostWorld> worlds = new LinkedHashMap<>();
    final Map<String, PluginContainer> plugins = new LinkedHashMap<>();
    final Map<String, HostEntity.PlayerEntity> players = new LinkedHashMap<>();
    private int nextEntityId = 1;
    private int tickRate;
    private volatile boolean stopping;

    HostServer(Path gameDirectory, Consumer<String> sink) {
        this.gameDirectory = gameDirectory;
        this.sink = sink;
    }

    /** One output line, marked with who receives it. */
    synchronized void print(String receiver, String text) {
        sink.accept("[" + receiver + "] " + text);
    }

    static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.content() : "");
        for (Component child : component.children()) text.append(plain(child));
        return text.toString();
    }

    int nextEntityId() { return nextEntityId++; }

    HostWorld world(String name) {
        HostWorld world = worlds.get(ResourceKey.resolve(name));
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    HostWorld createWorld(String name) {
        return worlds.computeIfAbsent(ResourceKey.resolve(name), key -> new HostWorld(this, key));
    }

    void setTickRate(int ticksPerSecond) { this.tickRate = ticksPerSecond; }

    /** Runs ticks, each padded to 1/rate seconds when a rate is set, until done or stopping; reports them. */
    void tick(int count) throws InterruptedException {
        long begin = System.nanoTime();
        int done = 0;
        for (; done < count && !stopping; done++) {
            long start = System.nanoTime();
            scheduler.tick();
            for (HostWorld world : worlds.values()) world.tick();
            if (tickRate > 0) {
                long remaining = start + 1_000_000_000L / tickRate - System.nanoTime();
                if (remaining > 0) Thread.sleep(remaining / 1_000_000L, (int) (remaining % 1_000_000L));
            }
        }
        double seconds = (System.nanoTime() - begin) / 1e9;
        print("host", "ticked " + done + String.format(" at %.1f TPS", Math.min(20.0, done / Math.max(seconds, 1e-9))));
    }

    boolean isStopping() { return stopping; }

    // ── Game ──────────────────────────────────────────────────────────────────

    @Override public Path gameDirectory() { return gameDirectory; }
    @Override public Server server() { return this; }
    @Override public EventManager eventManager() { return events; }
    @Override public PluginManager pluginManager() { return this; }

    // ── Server ────────────────────────────────────────────────────────────────

    @Override public Scheduler scheduler() { return scheduler; }
    @Override public WorldManager worldManager() { return this; }

    @Override
    public Audience broadcastAudience() {
        return new Audience() {
            @Override
            public void sendMessage(Component message) {
                print("console", plain(message));
                for (HostEntity.PlayerEntity player : players.values()) player.sendMessage(message);
            }
        };
    }

    @Override
    public void shutdown(Component kickMessage) {
        print("host", "server shutting down: " + plain(kickMessage));
        for (HostEntity.PlayerEntity player : new ArrayList<>(players.values())) {
            player.sendMessage(kickMessage);
        }
        stopping = true;
    }

    // ── WorldManager ──────────────────────────────────────────────────────────

    @Override public Collection<ServerWorld> worlds() { return List.copyOf(worlds.values()); }

    // ── PluginManager ─────────────────────────────────────────────────────────

    @Override public Optional<PluginContainer> plugin(String id) { return Optional.ofNullable(plugins.get(id)); }
    @Override public Collection<PluginContainer> plugins() { return List.copyOf(plugins.values()); }
}
