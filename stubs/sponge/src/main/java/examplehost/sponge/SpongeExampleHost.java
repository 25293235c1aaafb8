// Example host for the Sponge stand-in: loads the plug-in from META-INF/sponge_plugins.json the way Sponge does and
// runs its lifecycle, commands and host actions (README, "Example hosts").
package examplehost.sponge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import com.google.inject.Guice;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.command.CommandCause;
import org.spongepowered.plugin.PluginContainer;
import org.spongepowered.plugin.builtin.jvm.Plugin;
import org.spongepowered.plugin.metadata.PluginMetadata;
import org.spongepowered.plugin.metadata.builtin.MetadataContainer;
import org.spongepowered.plugin.metadata.builtin.MetadataParser;
import org.spongepowered.plugin.metadata.builtin.StandardPluginMetadata;

/**
 * Usage: {@code SpongeExampleHost [--jar PerformanceX.jar] [--dir GAME_DIR] [--mod ID[@VERSION][=CLASS,...]]... [INPUT]}.
 * Without --jar the descriptor is looked up on the class path; without --dir a new temporary game directory is used;
 * without INPUT lines come from standard input.
 */
public final class SpongeExampleHost {

    private static final String DESCRIPTOR = "META-INF/sponge_plugins.json";

    private SpongeExampleHost() {}

    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(List.of(args));
        String input = options.size() % 2 == 1 ? options.remove(options.size() - 1) : null;
        try (BufferedReader in = input == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(input))) {
            run(in.lines()::iterator, options, System.out::println);
        }
    }

    /** Runs the lines on a fresh server and returns what was printed, for tests. */
    public static List<String> run(List<String> lines, String... options) {
        List<String> printed = new ArrayList<>();
        try {
            run(lines, List.of(options), printed::add);
        } catch (Exception e) {
            throw new IllegalStateException("host failed; output so far:\n" + String.join("\n", printed), e);
        }
        return printed;
    }

    static void run(Iterable<String> lines, List<String> options, Consumer<String> sink) throws Exception {
        Path jar = null;
        Path directory = null;
        List<String> mods = new ArrayList<>();
        for (int i = 0; i + 1 < options.size(); i += 2) {
            switch (options.get(i)) {
                case "--jar" -> jar = Path.of(options.get(i + 1));
                case "--dir" -> directory = Path.of(options.get(i + 1));
                case "--mod" -> mods.add(options.get(i + 1));
                default -> throw new IllegalArgumentException("unknown option " + options.get(i));
            }
        }
        if (directory == null) directory = Files.createTempDirectory("sponge-host");
        Files.createDirectories(directory);

        HostServer server = new HostServer(directory.toAbsolutePath(), sink);
        Sponge.setGame(server);
        server.createWorld("minecraft:overworld");
        Handler logCapture = captureLogs(server);
        PluginClassLoader loader = null;
        try {
            Set<String> modClasses = new HashSet<>();
            for (String mod : mods) install(server, mod, modClasses);

            // Discovery: the descriptor names the plug-ins and their entry classes.
            URL root;
            MetadataContainer descriptor;
            if (jar != null) {
                root = jar.toUri().toURL();
                try (JarFile file = new JarFile(jar.toFile());
                     Reader in = new InputStreamReader(file.getInputStream(file.getEntry(DESCRIPTOR)), StandardCharsets.UTF_8)) {
                    descriptor = MetadataParser.read(in);
                }
            } else {
                URL found = SpongeExampleHost.class.getClassLoader().getResource(DESCRIPTOR);
                if (found == null) throw new IllegalStateException(DESCRIPTOR + " is not on the class path");
                String location = found.toString();
                location = location.startsWith("jar:") ? location.substring(4, location.indexOf("!/"))
                        : location.substring(0, location.length() - DESCRIPTOR.length());
                root = new URL(location);
                try (Reader in = new InputStreamReader(found.openStream(), StandardCharsets.UTF_8)) {
                    descriptor = MetadataParser.read(in);
                }
            }
            loader = new PluginClassLoader(root, modClasses, SpongeExampleHost.class.getClassLoader());

            // Construction: Guice builds the entry class, injecting its container (and a logger).
            List<Object> instances = new ArrayList<>();
            for (PluginMetadata metadata : descriptor.metadata()) {
                Class<?> entry = loader.loadClass(metadata.entrypoint());
                Plugin annotation = entry.getAnnotation(Plugin.class);
                if (annotation == null || !annotation.value().equals(metadata.id())) {
                    throw new IllegalStateException(entry.getName() + " is not annotated @Plugin(\"" + metadata.id() + "\")");
                }
                server.print("host", "loading plugin " + metadata.id() + " " + metadata.version() + " (" + entry.getName() + ")");
                HostPluginContainer container = new HostPluginContainer(metadata);
                server.plugins.put(metadata.id(), container);
                // Apart from this binding, Guice's built-in java.util.logging.Logger binding can
                // hand the entry class a logger, whose records captureLogs prints as "log" lines.
                // Sponge's own injector also supplies a Log4j Logger, configuration directories
                // and more, none of which this injector binds, so an entry class that asks for
                // them will not build here.
                Object instance = Guice.createInjector(binder -> binder.bind(PluginContainer.class).toInstance(container))
                        .getInstance(entry);
                container.setInstance(instance);
                server.events.registerListeners(container, instance);
                instances.add(instance);
            }

            // Only RegisterCommands, Started and, after the input, Stopping are posted. Sponge
            // fires further lifecycle events, such as plug-in construction and engine starting,
            // that this host never posts.
            server.events.post(new HostEvents.RegisterCommands(server.commands));
            server.events.post(new HostEvents.Started(server));
            server.print("host", "server started in " + directory);

            HostActions actions = new HostActions(server);
            CommandCause console = server.commands.console();
            for (String line : lines) {
                if (server.isStopping()) break;
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) continue;
                try {
                    if (text.startsWith("/")) {
                        server.commands.dispatch(console, text);
                    } else if (text.startsWith("as ")) {
                        String[] split = text.split("\\s+", 3);
                        HostEntity.PlayerEntity player = actions.player(split[1]);
                        server.commands.dispatch(playerCause(player), split[2]);
                    } else {
                        actions.run(text);
                    }
                } catch (Exception e) {
                    server.print("host", "could not run '" + text + "': " + e);
                }
            }

            server.print("host", "server stopping");
            server.events.post(new HostEvents.Stopping(server));
            server.print("host", "server stopped");
        } finally {
            Logger.getLogger("").removeHandler(logCapture);
            for (Handler handler : savedHandlers) Logger.getLogger("").addHandler(handler);
            savedHandlers = new Handler[0];
            if (loader != null) loader.close();
        }
    }

    /** "ID[@VERSION][=CLASS,...]": a plug-in the plug-in manager knows, with the classes its jar would hold. */
    private static void install(HostServer server, String mod, Set<String> modClasses) {
        String[] classes = mod.contains("=") ? mod.substring(mod.indexOf('=') + 1).split(",") : new String[0];
        String idAndVersion = mod.contains("=") ? mod.substring(0, mod.indexOf('=')) : mod;
        String id = idAndVersion.contains("@") ? idAndVersion.substring(0, idAndVersion.indexOf('@')) : idAndVersion;
        String version = idAndVersion.contains("@") ? idAndVersion.substring(idAndVersion.indexOf('@') + 1) : "1.0.0";
        modClasses.addAll(List.of(classes));
        server.plugins.put(id, new HostPluginContainer(StandardPluginMetadata.builder()
                .id(id).entrypoint(classes.length > 0 ? classes[0] : id).version(version).build()));
        server.print("host", "installed " + id + " " + version);
    }

    private static CommandCause playerCause(HostEntity.PlayerEntity player) {
        return new CommandCause() {
            @Override public void sendMessage(net.kyori.adventure.text.Component message) { player.sendMessage(message); }
            @Override public boolean hasPermission(String permission) { return player.op; }
        };
    }

    private static Handler[] savedHandlers = new Handler[0];

    /** Everything logged through java.util.logging is printed as "[log]" while the host runs. */
    private static Handler captureLogs(HostServer server) {
        Logger root = Logger.getLogger("");
        savedHandlers = root.getHandlers();
        for (Handler handler : savedHandlers) root.removeHandler(handler);
        SimpleFormatter formatter = new SimpleFormatter();
        Handler capture = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.print("log", level + formatter.formatMessage(record)
                        + (record.getThrown() != null ? " (" + record.getThrown() + ")" : ""));
            }

            @Override public void flush() {}
            @Override public void close() {}
        };
        capture.setLevel(Level.INFO);
        root.addHandler(capture);
        return capture;
    }
}
