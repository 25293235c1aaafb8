/*
 * Reports network latency by sending an HTTP HEAD request to each configured target in turn. Each
 * round-trip time, or n/a, goes on its own line in the details, and the headline names the
 * quickest reachable target. head returns the elapsed milliseconds, or -1 when the request throws
 * or the status falls outside 200–499.
 */
package dev.belrirex.performancex.modules.speedtest.probes;

import dev.belrirex.performancex.modules.speedtest.SpeedTestProbe;
import dev.belrirex.performancex.modules.speedtest.SpeedTestResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Measures HEAD round-trip time to a small set of endpoints. The list is
 * config-driven so server admins can add their own.
 */
public final class NetworkProbe implements SpeedTestProbe {

    private static final String[] DEFAULT_TARGETS = new String[]{
            "https://www.cloudflare.com/cdn-cgi/trace",
            "https://hub.spigotmc.org",
            "https://repo.papermc.io"
    };
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 5_000;
    private static final int DEFAULT_READ_TIMEOUT_MS = 5_000;

    private String[] targets = DEFAULT_TARGETS;
    private int connectTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
    private int readTimeoutMs = DEFAULT_READ_TIMEOUT_MS;

    @Override public String id() { return "network"; }

    @Override
    public void configure(ConfigurationSection section) {
        if (section == null) return;
        List<String> raw = section.getStringList("targets");
        // A missing or empty targets list keeps the current targets instead of clearing them; both
        // timeouts are floored at 250 ms.
        if (raw != null && !raw.isEmpty()) targets = raw.toArray(new String[0]);
        connectTimeoutMs = Math.max(250, section.getInt("connect_timeout_ms", DEFAULT_CONNECT_TIMEOUT_MS));
        readTimeoutMs    = Math.max(250, section.getInt("read_timeout_ms",    DEFAULT_READ_TIMEOUT_MS));
    }

    @Override
    public SpeedTestResult run() throws Exception {
        StringBuilder details = new StringBuilder();
        long fastest = Long.MAX_VALUE;
        String fastestHost = null;

        // Targets are probed one after another, so a run can take up to targets × (connect + read
        // timeout), which is 3 × 10 s = 30 s with the defaults.
        for (String target : targets) {
            long ms = head(target);
            details.append(target).append(" → ");
            if (ms < 0) {
                details.append("n/a\n");
            } else {
                details.append(ms).append("ms\n");
                // Strict less-than keeps the earlier target on a tie; times of 120, -1 and 80 give
                // best 80ms via the third target.
                if (ms < fastest) { fastest = ms; fastestHost = target; }
            }
        }

        String headline = fastestHost == null
                ? "network: no endpoints reachable"
                : String.format(Locale.ROOT, "network: best %dms via %s", fastest, fastestHost);
        // trim drops the trailing newline left by the last appended line.
        return new SpeedTestResult(headline, details.toString().trim());
    }

    private long head(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            long t0 = System.nanoTime();
            // getResponseCode opens the connection and sends the request if that has not happened
            // yet, so the timed span covers connecting as well as waiting for the status.
            int code = conn.getResponseCode();
            long ms = (System.nanoTime() - t0) / 1_000_000L;
            // A 4xx status still counts as reachable because the server answered; a 5xx status
            // yields -1.
            return (code >= 200 && code < 500) ? ms : -1;
        } catch (Throwable t) {
            return -1;
        } finally {
            if (conn != null) {
                try { conn.disconnect(); } catch (Throwable ignored) {}
            }
        }
    }
}
