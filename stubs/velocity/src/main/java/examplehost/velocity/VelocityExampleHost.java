// Example host for the Velocity stand-in (not the real product): loads the plug-in and plays input lines.
package examplehost.velocity;

import com.google.inject.Guice;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;

import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in named by velocity-plugin.json (from the jar on the class path), injects its
 * constructor through Guice as Velocity does, fires proxy initialize, then reads lines:
 * <pre>
 *   /px status                      command as the console
 *   as NAME /px status              command as a player
 *   # text                          comment
 *   server NAME                     register a backend server (logins go to the first one)
 *   login NAME ADDRESS [SERVER]     a player connects from ADDRESS (LoginEvent)
 *   chat NAME MESSAGE               a player chats (PlayerChatEvent)
 *   quit NAME                       a player disconnects (DisconnectEvent)
 *   grant NAME PERMISSION           give a player a permission
 *   ping NAME MILLIS                set a player's measured ping
 *   lag MILLIS                      keep the proxy thread busy that long
 *   wait MILLIS                     let time pass
 *   config FILE LINE                append LINE to FILE in the plug-in's data directory
 *   list                            show who is online
 * </pre>
 * End of input shuts the proxy down (ProxyShutdownEvent). Every printed line starts with its
 * receiver: [console], [NAME], [NAME disconnected], [server NAME], [log] or [host].
 */
public final class VelocityExampleHost {

    private VelocityExampleHost() {}

    /** Reads input lines from the file named first on the command line, or from standard input. */
    public static void main(String[] args) throws Exception {
        java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        BufferedReader reader = args.length > 0
            ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
            : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        run(Path.of("."), reader.lines().iterator(), line -> {
            synchronized (System.out) { System.out.println(line); }
        });
    }

    /** Runs the given lines on a proxy in proxyDirectory and returns everything it printed. */
    public static List<String> run(Path proxyDirectory, List<String> lines) throws Exception {
        List<String> printed = Collections.synchronizedList(new ArrayList<>());
        run(proxyDirectory, lines.iterator(), printed::add);
        synchronized (printed) { return new ArrayList<>(printed); }
    }

    @SuppressWarnings("unchecked")
    static void run(Path proxyDirectory, Iterator<String> lines, Consumer<String> out) throws Exception {
        Handler logs = new Handler() {
            @Override public void publish(LogRecord record) {
                out.accept("[log] " + record.getLevel() + " " + record.getLoggerName() + ": "
                    + new SimpleFormatter().formatMessage(record));
            }
            @Override public void flush() {}
            @Override public void close() {}
        };
        java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
        root.addHandler(logs);
        try {
            Map<String, Object> descriptor;
            try (InputStream in = VelocityExampleHost.class.getClassLoader().getResourceAsStream("velocity-plugin.json")) {
                if (in == null) throw new IOException("velocity-plugin.json is not on the class path");
                descriptor = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            String id = (String) descriptor.get("id");
            Path dataDirectory = proxyDirectory.resolve("plugins").resolve(id);

            StandInProxy proxy = new StandInProxy(out);
            Object plugin = Guice.createInjector(binder -> {
                binder.bind(ProxyServer.class).toInstance(proxy);
                binder.bind(org.slf4j.Logger.class).toInstance(LoggerFactory.getLogger(id));
                binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
            }).getInstance(Class.forName((String) descriptor.get("main")));
            proxy.addPlugin(plugin);
            proxy.events().register(plugin, plugin);
            out.accept("[host] loaded plug-in " + id + " " + descriptor.get("version"));
            proxy.events().fire(new ProxyInitializeEvent());

            while (lines.hasNext() && !proxy.isStopped()) {
                String line = lines.next().trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                try {
                    perform(proxy, dataDirectory, line, out);
                } catch (Exception e) {
                    out.accept("[host] " + line + ": " + e);
                }
            }
            if (proxy.isStopped()) out.accept("[host] proxy has stopped");
            proxy.shutdown(Component.text("Proxy shutting down."));
        } finally {
            root.removeHandler(logs);
        }
    }

    private static void perform(StandInProxy proxy, Path dataDirectory, String line, Consumer<String> out) throws Exception {
        if (line.startsWith("/")) {
            proxy.command(null, line.substring(1));
            return;
        }
        String[] words = line.split(" +", 3);
        switch (words[0]) {
            case "as" -> proxy.command(words[1], words[2].startsWith("/") ? words[2].substring(1) : words[2]);
            case "server" -> proxy.addServer(words[1]);
            case "login" -> {
                String[] parts = line.split(" +");
                proxy.login(parts[1], parts[2], parts.length > 3 ? parts[3] : null);
            }
            case "chat" -> proxy.chat(words[1], words.length > 2 ? words[2] : "");
            case "quit" -> proxy.quit(words[1]);
            case "grant" -> proxy.grant(words[1], words[2]);
            case "ping" -> proxy.setPing(words[1], Long.parseLong(words[2]));
            case "lag" -> proxy.lag(Long.parseLong(words[1]));
            case "wait" -> Thread.sleep(Long.parseLong(words[1]));
            case "config" -> {
                Path file = dataDirectory.resolve(words[1]);
                Files.createDirectories(file.getParent());
                Files.writeString(file, words[2] + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            case "list" -> proxy.list();
            default -> out.accept("[host] unknown action: " + line);
        }
    }
}
