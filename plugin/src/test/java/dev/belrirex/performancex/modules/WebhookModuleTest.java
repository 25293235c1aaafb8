/*
 * Sends webhook events to a local HttpServer and checks both what arrives and what the plugin
 * logs. listener() records each request as its path, a space and then its body in the shared
 * posted list, and it answers 500 on "/fail" and 204 on any other path. The first test routes
 * events to a Discord-style endpoint and to a filtered JSON endpoint. The second counts the
 * deliveries to an endpoint that always fails.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** webhooks on the Bukkit example host, POSTing to a listener on 127.0.0.1. */
class WebhookModuleTest extends BukkitModuleRun {

    /**
     * Thread-safe because the HttpServer handler threads add entries while the test thread reads
     * them.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();

    private HttpServer listener() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                posted.add(exchange.getRequestURI().getPath() + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // "/fail" always returns 500, so every delivery to it fails and is retried.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 204, -1);
            exchange.close();
        });
        http.start();
        return http;
    }

    @Test
    void eventsReachTheMatchingEndpointsAsDiscordEmbedsOrPlainJson() throws Exception {
        HttpServer http = listener();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // "chat" has no type and gets Discord embeds for every event. "ops" is JSON and only
            // receives player_join and item_clear. "blank" has an empty url and is expected to be
            // skipped with a warning. rate_limit_ms 0 keeps any send from being held back.
            moduleConfig("webhooks", "server_name: Test\nrate_limit_ms: 0\nendpoints:\n"
                    + "  chat:\n    enabled: true\n    url: " + base + "/discord\n"
                    + "  ops:\n    enabled: true\n    type: json\n    url: " + base + "/json\n    events: [player_join, item_clear]\n"
                    + "  blank:\n    enabled: true\n    url: \"\"\n");
            // Clearing every 2 seconds means the 60 ticks include at least one clear of the two
            // dropped DIRT stacks.
            moduleConfig("item-clear", "schedule: \"every 2s\"\n");
            List<String> out = run("/px enable webhooks", "/px enable item-clear", "/px webhook test lag_action", "/px webhook events",
                    "join Steve", "quit Steve", "drop DIRT 5 world 1 64 1 2", "tick 60");
            assertTrue(out.contains("[LOG WARNING] [PerformanceX] [Webhooks] Endpoint 'blank' has no url; it is skipped."));
            assertTrue(out.contains("[CONSOLE]   server_hang, mythicmobs_boss_spawn, mythicmobs_boss_death"));
            assertTrue(posted.stream().anyMatch(p -> p.startsWith("/discord {\"username\":\"Test\",\"embeds\":[{\"title\":\"lag_action\"")
                    && p.contains("{\"name\":\"message\",\"value\":\"Test from /px webhook test\",\"inline\":true}")));
            assertTrue(posted.stream().anyMatch(p -> p.startsWith("/discord ") && p.contains("\"title\":\"last_quit\"")));
            assertTrue(posted.stream().anyMatch(p -> p.startsWith("/json {\"event\":\"player_join\",\"server\":\"Test\"")
                    && p.endsWith("\"data\":{\"player\":\"Steve\",\"online\":\"1\"}}")));
            assertTrue(posted.stream().anyMatch(p -> p.startsWith("/json {\"event\":\"item_clear\"")
                    && p.endsWith("\"data\":{\"removed\":\"2\",\"scanned\":\"2\"}}")));
            // player_quit is not in the "ops" event list, so nothing for it is posted to /json.
            assertEquals(0, posted.stream().filter(p -> p.startsWith("/json {\"event\":\"player_quit\"")).count());
        } finally {
            http.stop(0);
        }
    }

    @Test
    void aFailedDeliveryIsRetriedThenLogged() throws Exception {
        HttpServer http = listener();
        try {
            moduleConfig("webhooks", "rate_limit_ms: 0\nretry_attempts: 2\nendpoints:\n  down:\n    enabled: true\n    type: json\n"
                    + "    url: http://127.0.0.1:" + http.getAddress().getPort() + "/fail\n");
            List<String> out = run("/px enable webhooks", "join Steve");
            // retry_attempts 2 means each event is tried 1 + 2 = 3 times.
            assertEquals(3 * 3, posted.size()); // first_join, player_join and server_stop, each tried three times
            assertTrue(out.contains("[LOG WARNING] [PerformanceX] [Webhooks] player_join to 'down' failed after 3 attempt(s): HTTP 500"));
        } finally {
            http.stop(0);
        }
    }
}
