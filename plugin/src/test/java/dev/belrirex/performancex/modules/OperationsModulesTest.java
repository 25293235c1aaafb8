/*
 * Covers auto-backup with local, FTP and SFTP backends, the benchmark and speedtest probes, and
 * auto-config, using scripted commands and the files they leave behind. Local HTTP and FTP
 * listeners on loopback stand in for remote services. The listeners record what arrives, so the
 * tests can check uploaded bytes and stored archives. Backups are checked by opening the zip
 * archives they write, and restores by the log lines and the files they create.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/** auto-backup (local and FTP), benchmark, speedtest and auto-config on the Bukkit example host. */
class OperationsModulesTest extends BukkitModuleRun {

    @Test
    void autoBackupArchivesTheWorldOnScheduleAndRestoresIt() throws Exception {
        // The schedule fires every second, and the exclude list keeps the plugin's own folder out
        // of the archive.
        moduleConfig("auto-backup", "schedule: \"every 1s\"\npre-backup-save: false\nexclude: [\"plugins/PerformanceX/\"]\n"
                + "backends:\n  local:\n    enabled: true\n    path: backups\n");
        // Steve is made op so that the notifications module is expected to send him the
        // backup-complete message.
        List<String> out = run("/px enable notifications", "/px enable auto-backup", "join Steve", "op Steve", "/save-all", "lag 1",
                "tick 1200", "tick 1200", "lag 0", "/px backup bogus", "/px restore list", "/px restore 1 everything",
                "/px restore 1 world:world", "/px restore confirm");
        assertTrue(anyStartsWith(answer(out, "tick 1200", 2), "[Steve] [PerformanceX] Backup complete: performancex-backup-"));
        List<java.nio.file.Path> backups;
        try (var listing = Files.list(server.resolve("backups"))) {
            backups = listing.collect(Collectors.toList());
        }
        // Despite two long tick runs, exactly one archive is expected in the backups folder.
        assertEquals(1, backups.size());
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(backups.get(0)))) {
            for (var entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // No archive entry may begin with the excluded plugins/PerformanceX/ prefix.
                assertTrue(!entry.getName().startsWith("plugins/PerformanceX/"), entry.getName());
            }
        }
        assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand bogus. Use /px backup help."));
        // "everything" is not one of the listed filter forms, so the restore is refused before
        // confirmation.
        assertTrue(out.contains("[CONSOLE] [PX] Invalid filter everything. Use: all | world:<name> | plugins:<name> | config:<path>"));
        assertTrue(out.contains("[LOG INFO] [PerformanceX] [AutoBackup] Restored: world/level.dat"));
        // Restoring level.dat is expected to leave a .bak copy of the file it replaced.
        assertTrue(Files.exists(server.resolve("world/level.dat.bak")));
    }

    @Test
    void aFailedBackupLeavesNoTempArchive() throws Exception {
        // old/world/level.dat, added as an extra, lands at the same archive path as the world's
        // own level.dat.
        Files.createDirectories(server.resolve("old/world"));
        Files.writeString(server.resolve("old/world/level.dat"), "old");
        moduleConfig("auto-backup", "schedule: \"\"\npre-backup-save: false\ninclude:\n  plugins: false\n  extras: [\"old/world\"]\n"
                + "backends:\n  local:\n    enabled: true\n    path: backups\n");
        List<String> out = run("/save-all", "/px enable auto-backup", "/px backup now", "/px backup status");
        // That duplicate path makes the zip writer fail with "duplicate entry".
        assertTrue(out.contains("[LOG SEVERE] [PerformanceX] [AutoBackup] Backup failed: duplicate entry: world/level.dat"));
        // Even after the failure the temp directory must hold no files.
        assertTrue(out.contains("[CONSOLE]   │ Temp dir files » 0"), out.toString());
    }

    @Test
    void autoBackupUploadsToAnFtpServerAndRestoresFromIt() throws Exception {
        try (TinyFtpServer ftp = new TinyFtpServer()) {
            // The FTP password must be "secret", because TinyFtpServer denies any other PASS.
            moduleConfig("auto-backup", "schedule: \"\"\npre-backup-save: false\ninclude:\n  plugins: false\nbackends:\n"
                    + "  local:\n    enabled: true\n    path: backups\n  ftp:\n"
                    + "    enabled: true\n    host: 127.0.0.1\n    port: " + ftp.port() + "\n    user: backup\n    password: secret\n");
            List<String> out = run("/save-all", "/px enable auto-backup", "/px backup backends", "/px backup now", "/px restore list ftp",
                    "/px restore 1 world:world", "/px restore confirm");
            assertTrue(out.contains("[LOG INFO] [PerformanceX] [AutoBackup] Upload to ftp succeeded."));
            // files is a TreeMap, so the first key is the first stored path in sorted order.
            String name = ftp.files.keySet().iterator().next();
            assertTrue(name.startsWith("/backups/performancex-backup-"), name);
            try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(ftp.files.get(name)))) {
                assertEquals("world/level.dat", zip.getNextEntry().getName());
            }
            // The restore list for ftp shows the archive name without its /backups/ directory.
            assertTrue(out.contains("[CONSOLE]   [1] " + name.substring("/backups/".length())));
            assertTrue(out.contains("[CONSOLE]   │ Backend » ftp"));
            assertTrue(out.contains("[LOG INFO] [PerformanceX] [AutoBackup] Restored 1 files to " + server));
        }
    }

    @Test
    void sftpUploadsCheckTheHostKeyByDefault() throws Exception {
        moduleConfig("auto-backup", "schedule: \"\"\npre-backup-save: false\ninclude:\n  plugins: false\nbackends:\n"
                + "  sftp:\n    enabled: true\n    host: 127.0.0.1\n    port: 1\n");
        List<String> out = run("/save-all", "/px enable auto-backup", "/px backup now");
        // The expected log shows the upload runs scp with -P and the configured port, followed by
        // an absolute local path.
        assertTrue(anyStartsWith(out, "[LOG INFO] [PerformanceX] [SftpStorage] Running: scp -P 1 /"), out.toString());
    }

    @Test
    void benchmarkAndSpeedtestMeasureTheLocalListener() throws Exception {
        // Counts every request body byte the listener receives, across all paths and methods.
        AtomicInteger uploaded = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                uploaded.addAndGet(body.readAllBytes().length);
            }
            boolean get = exchange.getRequestMethod().equals("GET");
            // A GET gets a 200,000-byte body; any other method gets status 200 with no body.
            exchange.sendResponseHeaders(200, get ? 200_000 : -1);
            if (get) try (OutputStream o = exchange.getResponseBody()) { o.write(new byte[200_000]); }
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            moduleConfig("benchmark", "cpu-test-seconds: 1\nram-test-mb: 4\ndisk-test-mb: 2\nnetwork-test-bytes: 100000\n"
                    + "download-url: " + base + "/down\nupload-url: " + base + "/up\nnetwork-timeout-ms: 5000\n");
            // The second target points at port 1 on loopback, so its probe is expected to report
            // n/a.
            moduleConfig("speedtest", "probes:\n  network:\n    targets: [\"" + base + "/trace\", \"http://127.0.0.1:1/closed\"]\n");
            List<String> out = run("/px enable benchmark", "/px enable speedtest", "/px benchmark bogus", "/px benchmark run",
                    "/px speedtest bogus", "/px speedtest network", "/px speedtest network");
            assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand bogus. Use /px benchmark help."));
            assertTrue(anyStartsWith(out, "[CONSOLE] [PX] Network | Down: "));
            // The test expects 50,000 uploaded bytes, half the configured network-test-bytes of
            // 100,000.
            assertEquals(50_000, uploaded.get());
            assertTrue(out.contains("[CONSOLE] [PX] Unknown probe bogus. Available: disk, network, tps, chunkgen"));
            assertTrue(anyStartsWith(out, "[CONSOLE] [PX] network: best ") && anyStartsWith(out, "[CONSOLE]   │ " + base + "/trace → "));
            assertTrue(out.contains("[CONSOLE]   │ http://127.0.0.1:1/closed → n/a"));
            // The second network probe also prints the result of the first as "Previous".
            assertTrue(anyStartsWith(answer(out, "/px speedtest network", 2), "[CONSOLE]   │ Previous: network: best "));
        } finally {
            http.stop(0);
        }
    }

    @Test
    void autoConfigAppliesAPresetThatTheModulesThenUse() throws Exception {
        moduleConfig("auto-config", "category: PRISON\nmanual:\n  ram-gb: 2\n  cpu-cores: 2\n  disk-type: hdd\n");
        // Confirming before any run is refused. After run and confirm, hopper-limiter is reloaded
        // so that it picks up the applied preset.
        List<String> out = run("/px enable hopper-limiter", "/px enable auto-config", "/px autoconfig confirm", "/px autoconfig bogus",
                "/px autoconfig run", "/px autoconfig confirm", "/px reload hopper-limiter", "/px hoppers info");
        assertTrue(out.contains("[CONSOLE] [PX] No pending configuration to confirm. Run /px autoconfig run first."));
        assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand bogus. Use /px autoconfig help."));
        // 2 GB RAM, 2 cores and an HDD are expected to rate as the Potato tier.
        assertTrue(out.contains("[CONSOLE]   │ Hardware Tier » Potato (Minimal VPS)"));
        List<String> info = answer(out, "/px hoppers info", 1);
        // The preset doubles the hopper transfer interval from vanilla 8 to 16 ticks.
        assertTrue(info.contains("[CONSOLE]  Transfer interval     16 ticks (vanilla = 8)"), info.toString());
        assertTrue(info.contains("[CONSOLE]  Max hoppers/chunk     32"));
    }

    /** The FTP commands FtpStorage uses, passive mode only, files kept in memory by path. */
    static final class TinyFtpServer implements AutoCloseable {
        /**
         * Archive contents by full path, such as "/backups/name.zip", kept sorted.
         */
        final Map<String, byte[]> files = new TreeMap<>();
        /**
         * Known directory paths; "" is the root, and every other path is "/" joined to its parent.
         */
        private final java.util.Set<String> dirs = ConcurrentHashMap.newKeySet();
        /**
         * A loopback control socket on a free port with a backlog of 50.
         */
        private final ServerSocket control = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        private final Thread acceptor;

        /**
         * Starts the accept loop at once, so the port is ready for use as soon as the constructor
         * returns.
         */
        TinyFtpServer() throws Exception {
            dirs.add("");
            acceptor = new Thread(() -> {
                // accept throws once close shuts the control socket, and the catch then ends this
                // thread.
                while (!control.isClosed()) {
                    try {
                        Socket s = control.accept();
                        // Each control connection is served on its own thread.
                        new Thread(() -> session(s)).start();
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            acceptor.start();
        }

        int port() { return control.getLocalPort(); }

        private void session(Socket s) {
            // Per-session state: the working directory, and the passive socket opened by the last
            // PASV.
            String cwd = "";
            ServerSocket data = null;
            try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                 PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                // A multi-line greeting whose middle line does not repeat the code, as RFC 959 allows.
                out.print("220-Tiny FTP listener\r\nfiles are kept in memory\r\n220 ready\r\n"); out.flush();
                String line;
                while ((line = in.readLine()) != null) {
                    // The command is the text before the first space; the argument is everything
                    // after it, spaces included, or "" when there is none.
                    String cmd = line.split(" ", 2)[0];
                    String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                    String reply;
                    switch (cmd) {
                        case "USER": reply = "331 password"; break;
                        case "PASS": reply = arg.equals("secret") ? "230 logged in" : "530 denied"; break;
                        case "TYPE": reply = "200 binary"; break;
                        // The directory must already exist in dirs as cwd + "/" + arg; only a 250
                        // reply moves cwd.
                        case "CWD": reply = dirs.contains(cwd + "/" + arg) ? "250 ok" : "550 no such directory"; if (reply.startsWith("250")) cwd += "/" + arg; break;
                        case "MKD": dirs.add(cwd + "/" + arg); reply = "257 created"; break;
                        case "PASV": {
                            // A new passive socket with a backlog of 1, for exactly one transfer.
                            data = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
                            // The port is sent as two bytes, high then low: port 50000 becomes
                            // 195,80, since 195 × 256 + 80 = 50000.
                            reply = "227 Entering Passive Mode (127,0,0,1," + (data.getLocalPort() / 256) + "," + (data.getLocalPort() % 256) + ")";
                            break;
                        }
                        // These commands need an earlier PASV, because they accept on its socket;
                        // without one, data is null and the exception ends the session through the
                        // catch below.
                        case "STOR": case "RETR": case "NLST": {
                            // The 150 reply goes out before accepting, so the client knows to open
                            // the data connection.
                            out.print("150 opening data connection\r\n"); out.flush();
                            try (Socket d = data.accept()) {
                                // cwd is reassigned by CWD, so the lambda below needs this
                                // effectively final copy.
                                String dir = cwd;
                                if (cmd.equals("STOR")) {
                                    // STOR reads until the client closes its side of the data
                                    // connection.
                                    byte[] bytes = d.getInputStream().readAllBytes();
                                    synchronized (files) { files.put(cwd + "/" + arg, bytes); }
                                } else if (cmd.equals("RETR")) {
                                    d.getOutputStream().write(files.get(cwd + "/" + arg));
                                } else {
                                    String names;
                                    synchronized (files) {
                                        // NLST lists the stored paths under the current directory,
                                        // relative to it, one per CRLF-ended line.
                                        names = files.keySet().stream().filter(f -> f.startsWith(dir + "/"))
                                                .map(f -> f.substring(dir.length() + 1) + "\r\n").collect(Collectors.joining());
                                    }
                                    d.getOutputStream().write(names.getBytes(StandardCharsets.UTF_8));
                                }
                            }
                            // The passive socket is closed after each transfer, so every transfer
                            // needs a new PASV.
                            data.close();
                            reply = "226 transfer complete";
                            break;
                        }
                        case "DELE": synchronized (files) { files.remove(cwd + "/" + arg); } reply = "250 deleted"; break;
                        // QUIT returns after the 221 reply, and the try-with-resources then closes
                        // the control socket and streams.
                        case "QUIT": out.print("221 bye\r\n"); out.flush(); return;
                        default: reply = "502 not implemented";
                    }
                    out.print(reply + "\r\n");
                    out.flush();
                }
            } catch (Exception ignored) {
                // the client went away
            }
        }

        @Override public void close() throws Exception {
            // Closing the control socket makes the pending accept throw, so the acceptor loop
            // returns.
            control.close();
            // Waits up to two seconds for the acceptor; session threads are not joined.
            acceptor.join(2000);
        }
    }
}
