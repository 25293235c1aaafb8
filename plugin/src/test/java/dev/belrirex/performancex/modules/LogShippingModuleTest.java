/*
 * Checks that log-shipping buffers only warning and error records, reads launcher log files, and
 * posts a snapshot to an HTTP endpoint. A local HttpServer records every request body for the
 * assertions. Shipping the snapshot is expected to empty the warning buffer.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** log-shipping and /px logs on the Bukkit example host. */
class LogShippingModuleTest extends BukkitModuleRun {

    @Test
    void warningsAreBufferedLauncherLogsReadAndTheSnapshotShipped() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, and the endpoint URL in the config is built
        // from that chosen port.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/ship", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                posted.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The handler answers 204 with length -1, so there is no response body and the sender
            // only needs the status.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        try {
            moduleConfig("log-shipping", "endpoint: http://127.0.0.1:" + http.getAddress().getPort() + "/ship\n");
            Path logs = Files.createDirectories(server.resolve("launcher-logs"));
            Files.writeString(logs.resolve("old.log"), "one\ntwo\nWARN three\nfour\n");
            // Moving old.log back one hour makes latest.log the newest file, so the listing is
            // expected to number latest.log as [1].
            logs.resolve("old.log").toFile().setLastModified(System.currentTimeMillis() - 3_600_000L);
            Files.writeString(logs.resolve("latest.log"), "started\n");
            List<String> out = run("/px logs tail", "/px enable log-shipping", "log warning Can't keep up!", "log info fine",
                    "log severe Disk full", "/px logs tail 5", "/px logs list", "/px logs launcher old 2", "/px logs send",
                    "/px logs tail");
            // The first tail runs before the module is enabled, so it only reports that the module
            // is off.
            assertTrue(answer(out, "/px logs tail", 1).contains("[CONSOLE] [PerformanceX] Log shipping module is not enabled."));
            List<String> tail = answer(out, "/px logs tail 5", 1);
            // Of the three log lines only the warning and the severe one are buffered, and the
            // severe one is shown as [ERROR]; the tail answer has four lines in all.
            assertEquals(4, tail.size());
            assertTrue(tail.get(1).startsWith("[CONSOLE] [WARN] ") && tail.get(1).endsWith(" Can't keep up!"));
            assertTrue(tail.get(2).startsWith("[CONSOLE] [ERROR] ") && tail.get(2).endsWith(" Disk full"));
            assertTrue(anyStartsWith(answer(out, "/px logs list", 1), "[CONSOLE] [1] latest.log "));
            // "launcher old 2" prints the last two lines of old.log.
            assertTrue(answer(out, "/px logs launcher old 2", 1).containsAll(List.of("[CONSOLE] WARN three", "[CONSOLE] four")));
            assertEquals(1, posted.size());
            // One send makes exactly one POST, whose JSON carries zero online players and the
            // buffered warnings, with Disk full last.
            assertTrue(posted.get(0).contains("\"online_players\":0,\"warnings\":[\"[WARN] ") && posted.get(0).endsWith(" Disk full\"]}"));
            assertTrue(answer(out, "/px logs tail", 2).contains("[CONSOLE] [PerformanceX] No buffered warnings."));
        } finally {
            http.stop(0);
        }
    }
}
