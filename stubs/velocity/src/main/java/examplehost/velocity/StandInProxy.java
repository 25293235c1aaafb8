// Stand-in for the Velocity proxy (not the real product): players, backend servers, console.
package examplehost.velocity;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;
import com.velocitypowered.api.scheduler.Scheduler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

/** A proxy without networking: players log in, chat and leave through host actions. */
public final class StandInProxy implements ProxyServer {

    private final Consumer<String> out;
    private final Set<Object> plugins = ConcurrentHashMap.newKeySet();
    private final StandInEventManager events;
    private final StandInCommandManager commands = new StandInCommandManager();
    private final StandInScheduler scheduler;
    private final Map<String, ProxyPlayer> players = new LinkedHashMap<>();
    private final Map<String, Backend> servers = new LinkedHashMap<>();
    private final CommandSource console = new Console();
    private volatile boolean stopped;

    StandInProxy(Consumer<String> out) {
        this.out  = out;
        events    = new StandInEventManager(plugins, out);
        scheduler = new StandInScheduler(out);
    }

    static String plain(Component component) {
        StringBuilder text = new StringBuilder();
        if (component instanceof TextComponent t) text.append(t.content());
        for (Component child : component.children()) text.append(plain(child));
        return text.toString();
    }

    // ── ProxyServer ──────────────────────────────────────────────────────────

    @Override public Scheduler getScheduler() { return scheduler; }

    @Override public CommandManager getCommandManager() { return commands; }

    @Override public EventManager getEventManager() { return events; }

    @Override
    public Collection<Player> getAllPlayers() {
        synchronized (players) { return new ArrayList<>(players.values()); }
    }

    @Override
    public Collection<RegisteredServer> getAllServers() {
        synchronized (servers) { return new ArrayList<>(servers.values()); }
    }

    @Override
    public void shutdown(Component reason) {
        synchronized (this) {
            if (stopped) return;
            stopped = true;
        }
        out.accept("[host] proxy shutting down: " + plain(reason));
        for (Player player : getAllPlayers()) player.disconnect(reason);
        events.fire(new ProxyShutdownEvent());
        try {
            scheduler.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ── Host side ────────────────────────────────────────────────────────────

    boolean isStopped() { return stopped; }

    StandInEventManager events() { return events; }

    /** Gives a loaded plug-in instance its container, so it can register listeners and tasks. */
    void addPlugin(Object plugin) { plugins.add(plugin); }

    void addServer(String name) {
        synchronized (servers) { servers.put(name, new Backend(new ServerInfo(name))); }
        out.accept("[host] backend server " + name + " registered");
    }

    void login(String name, String address, String serverName) throws UnknownHostException {
        if (player(name) != null) {
            out.accept("[host] " + name + " is already connected");
            return;
        }
        ProxyPlayer player = new ProxyPlayer(name, new InetSocketAddress(InetAddress.getByName(address), 0));
        ResultedEvent.ComponentResult result = events.fire(new LoginEvent(player)).getResult();
        if (!result.isAllowed()) {
            out.accept("[" + name + " disconnected] " + result.getReasonComponent().map(StandInProxy::plain).orElse(""));
            // The proxy ends a refused login as it ends any other connection.
            events.fire(new DisconnectEvent(player));
            return;
        }
        // Velocity goes on with PostLoginEvent and the initial-server events before a player
        // reaches a backend; here the player is put straight on the named or first server with no
        // further events.
        synchronized (players) { players.put(name, player); }
        out.accept("[host] " + name + " logged in from " + address);
        Backend backend;
        synchronized (servers) {
            backend = serverName != null ? servers.get(serverName)
                                         : servers.values().stream().findFirst().orElse(null);
        }
        if (backend != null) {
            player.backend = backend;
            backend.connected.add(player);
            out.accept("[host] " + name + " connected to " + backend.info.getName());
        }
    }

    void chat(String name, String message) {
        ProxyPlayer player = require(name);
        if (player == null) return;
        PlayerChatEvent event = events.fire(new PlayerChatEvent(player, message));
        if (!event.getResult().isAllowed()) {
            out.accept("[host] chat from " + name + " dropped");
        } else {
            String receiver = player.backend != null ? "server " + player.backend.info.getName() : "chat";
            out.accept("[" + receiver + "] <" + name + "> " + event.getMessage());
        }
    }

    void quit(String name) {
        ProxyPlayer player = require(name);
        if (player == null) return;
        player.leave();
        out.accept("[host] " + name + " left");
    }

    void grant(String name, String permission) {
        ProxyPlayer player = require(name);
        if (player != null) player.permissions.add(permission);
    }

    void setPing(String name, long ping) {
        ProxyPlayer player = require(name);
        if (player != null) player.ping = ping;
    }

    void lag(long millis) throws Exception { scheduler.stall(millis); }

    /** A command line as the console (name null) or as a player. */
    void command(String name, String line) {
        CommandSource source = name == null ? console : require(name);
        if (source == null) return;
        if (!commands.execute(source, line)) out.accept("[host] unknown command: /" + line);
    }

    void list() {
        StringBuilder text = new StringBuilder("[host] online:");
        for (Player player : getAllPlayers()) {
            ProxyPlayer p = (ProxyPlayer) player;
            text.append(' ').append(p.name).append('(').append(p.address.getAddress().getHostAddress())
                .append(p.backend != null ? ", " + p.backend.info.getName() : "").append(')');
        }
        out.accept(text.toString());
    }

    private ProxyPlayer player(String name) {
        synchronized (players) { return players.get(name); }
    }

    private ProxyPlayer require(String name) {
        ProxyPlayer player = player(name);
        if (player == null) out.accept("[host] no player " + name + " online");
        return player;
    }

    private final class ProxyPlayer implements Player {
        private final String name;
        private final UUID uuid;
        private final InetSocketAddress address;
        private final Set<String> permissions = ConcurrentHashMap.newKeySet();
        private volatile Backend backend;
        /**
         * Stays 0 until the host sets it, whereas Velocity's getPing reports -1 while the ping is
         * unknown.
         */
        private volatile long ping;

        ProxyPlayer(String name, InetSocketAddress address) {
            this.name    = name;
            // Always the offline-mode UUID derived from the name; Velocity in online mode uses the
            // account's UUID instead.
            this.uuid    = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.address = address;
        }

        @Override public UUID getUniqueId() { return uuid; }

        @Override public InetSocketAddress getRemoteAddress() { return address; }

        @Override public long getPing() { return ping; }

        @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }

        /**
         * Prints to the host output instead of sending the message over a connection.
         */
        @Override public void sendMessage(Component message) { out.accept("[" + name + "] " + plain(message)); }

        @Override
        public void disconnect(Component reason) {
            if (leave()) out.accept("[" + name + " disconnected] " + plain(reason));
        }

        /** Removes the player from the proxy and its backend, firing DisconnectEvent; false if already gone. */
        private boolean leave() {
            synchronized (players) {
                if (players.get(name) != this) return false;
                players.remove(name);
            }
            if (backend != null) backend.connected.remove(this);
            events.fire(new DisconnectEvent(this));
            return true;
        }
    }

    private static final class Backend implements RegisteredServer {
        private final ServerInfo info;
        private final List<Player> connected = new CopyOnWriteArrayList<>();

        Backend(ServerInfo info) { this.info = info; }

        @Override public ServerInfo getServerInfo() { return info; }

        @Override public Collection<Player> getPlayersConnected() { return new ArrayList<>(connected); }
    }

    private final class Console implements CommandSource {
        @Override public boolean hasPermission(String permission) { return true; }

        @Override public void sendMessage(Component message) { out.accept("[console] " + plain(message)); }
    }
}
