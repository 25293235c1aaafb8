// Stand-in for the Modrinth version API (not the real service): serves versions and jars from a local folder.
package examplehost.modrinth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves, on 127.0.0.1, what the update checker and auto-updater read from Modrinth, from a folder
 * laid out as {@code <data>/<project id>/<version number>/<file>.jar}:
 * <ul>
 *   <li>{@code GET /v2/project/<id>/version}: the project's versions as JSON, newest first;</li>
 *   <li>{@code GET /files/<id>/<version>/<file>}: the file itself.</li>
 * </ul>
 * Command line: {@code ModrinthApiStandIn <data folder> [port]}; it runs until standard input ends.
 */
public final class ModrinthApiStandIn implements AutoCloseable {

    private final HttpServer server;
    private final File data;

    private ModrinthApiStandIn(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/project/", this::versions);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** Starts serving {@code data}; port 0 picks a free port. */
    public static ModrinthApiStandIn start(File data, int port) throws IOException {
        return new ModrinthApiStandIn(data, port);
    }

    public int port() { return server.getAddress().getPort(); }

    /** The value for the modules' {@code api_url} setting. */
    public String apiUrl() { return "http://127.0.0.1:" + port() + "/v2"; }

    @Override
    public void close() { server.stop(0); }

    private void versions(HttpExchange ex) throws IOException {
        // /v2/project/<id>/version
        String[] parts = ex.getRequestURI().getPath().split("/");
        // Query filters such as loaders or game_versions are ignored, unlike Modrinth, so every
        // version folder is listed.
        File project = parts.length == 5 && "version".equals(parts[4]) ? new File(data, parts[3]) : null;
        if (project == null || !project.isDirectory()) {
            send(ex, 404, "application/json", "{\"error\":\"not_found\",\"description\":\"the requested route does not exist\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File[] dirs = project.listFiles(File::isDirectory);
        List<File> versions = new ArrayList<>(Arrays.asList(dirs == null ? new File[0] : dirs));
        // Sorted by version number with the newest first, whereas Modrinth orders by publication
        // date, so a folder's modification time never changes the order.
        versions.sort((a, b) -> compareVersions(b.getName(), a.getName()));
        StringBuilder sb = new StringBuilder("[");
        for (File v : versions) {
            if (sb.length() > 1) sb.append(',');
            // Unlike Modrinth, ids are project-version strings rather than random ids, every
            // version is a release, and game versions, loaders and dependencies are absent.
            sb.append("{\"id\":\"").append(project.getName()).append('-').append(v.getName())
                    .append("\",\"project_id\":\"").append(project.getName())
                    .append("\",\"version_number\":\"").append(v.getName())
                    .append("\",\"name\":\"").append(v.getName())
                    .append("\",\"version_type\":\"release\",\"date_published\":\"")
                    .append(Instant.ofEpochMilli(v.lastModified())).append("\",\"files\":[");
            File[] files = v.listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                // The first file by name is marked primary, and Modrinth's file hashes are left
                // out.
                for (int i = 0; i < files.length; i++) {
                    if (i > 0) sb.append(',');
                    sb.append("{\"url\":\"http://127.0.0.1:").append(port()).append("/files/")
                            .append(project.getName()).append('/').append(v.getName()).append('/').append(files[i].getName())
                            .append("\",\"filename\":\"").append(files[i].getName())
                            .append("\",\"primary\":").append(i == 0)
                            .append(",\"size\":").append(files[i].length()).append('}');
                }
            }
            sb.append("]}");
        }
        send(ex, 200, "application/json", sb.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(data, rest);
        if (rest.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/java-archive", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Numeric, part by part: "1.10.0" after "1.9.2". */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return a.compareTo(b);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ModrinthApiStandIn <data folder> [port]");
            System.exit(2);
        }
        try (ModrinthApiStandIn api = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0)) {
            System.out.println("Modrinth API stand-in at " + api.apiUrl() + " serving " + new File(args[0]).getAbsolutePath());
            while (System.in.read() != -1) { /* runs until standard input ends */ }
        }
    }
}
